/*
 * Runs a scripted session with ModuloAdministrativo against a database server that is already
 * running. It inserts two companies, looks one up by name to get its generated id, and adds an
 * itinerary and a line tied to both ids. It then changes that company's phone by id, lists the
 * companies and that company's lines, and deletes the other company after finding its id by name.
 * Each step fills the module's per-table fields through setters and then passes a table key.
 */
package T2;

import java.sql.ResultSet;

/**
 * Exemplo de uso do ModuloAdministrativo, com o servidor HSQLDB do banco "dados" no ar (ver README.md)
 */
public class Exemplo {

	public static void main(String[] args) throws Exception {
		ModuloAdministrativo modulo = new ModuloAdministrativo();
		System.out.println(modulo.getStatus());

		modulo.setNomeEmpresa("Viacao Central");
		modulo.setEnderecoEmpresa("Rua das Flores, 100");
		modulo.setTelefoneEmpresa("3333-0001");
		modulo.setWebsiteEmpresa("www.viacaocentral.com.br");
		modulo.insereDados("empresa");

		modulo.setNomeEmpresa("Transportes Norte");
		modulo.setEnderecoEmpresa("Avenida Brasil, 200");
		modulo.setTelefoneEmpresa("3333-0002");
		modulo.setWebsiteEmpresa("www.transportesnorte.com.br");
		modulo.insereDados("empresa");

		// Procura a empresa pelo nome; a linha encontrada fica em getResultado()
		modulo.consultaDados("empresa");
		// The name field still holds the second company set above, so the row under the cursor
		// here is that company.
		ResultSet empresa = modulo.getResultado();
		int idEmpresa = empresa.getInt("id_empresa");
		System.out.println("Empresa encontrada: " + idEmpresa + " " + empresa.getString("nome") + " "
				+ empresa.getString("telefone"));

		modulo.setNomeItinerario("Centro - Rodoviaria");
		modulo.insereDados("itinerario");
		modulo.consultaDados("itinerario");
		modulo.setItinerarioLinha(modulo.getResultado().getInt("id_itinerario"));
		modulo.setEmpresaLinha(idEmpresa);
		modulo.setNomeLinha("101 - Rodoviaria");
		modulo.insereDados("linha");

		modulo.setIdEmpresa(idEmpresa);
		modulo.setTelefoneEmpresa("3333-9999");
		// The update writes all four company fields by id, but the other three still hold that
		// company's values, so only the phone changes.
		System.out.println("Telefone alterado: " + modulo.alteraDados("empresa"));

		System.out.println("Empresas:");
		modulo.setConsulta("empresa");
		ModuloAdministrativo.dump(modulo.getResultado());

		System.out.println("Linhas da empresa " + idEmpresa + ":");
		modulo.setConsultaUsuarios("linhas_empresa", idEmpresa);
		ModuloAdministrativo.dump(modulo.getResultado());

		modulo.setNomeEmpresa("Viacao Central");
		modulo.consultaDados("empresa");
		modulo.setIdEmpresa(modulo.getResultado().getInt("id_empresa"));
		System.out.println("Viacao Central excluida: " + modulo.excluiDados("empresa"));
	}
}
