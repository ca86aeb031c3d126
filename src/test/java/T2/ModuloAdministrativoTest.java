/*
 * Tests each ModuloAdministrativo operation against an HSQLDB server started before and stopped
 * after every test. The server serves an in-memory database under the name the module's URL
 * expects, so every test starts from just the dados.sql schema. The test keeps its own connection,
 * banco, to read tables back without touching the module's statement or its current result. Most
 * tests first call insereRegistros, whose rows are expected to get ids 1, 2 and 3 in insertion
 * order. They then compare rows rendered by linha and linhas as "|"-joined strings against
 * expected lists.
 */
package T2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.hsqldb.Database;
import org.hsqldb.server.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Testa cada tarefa do ModuloAdministrativo contra um servidor HSQLDB real, novo a cada teste, que
 * serve o banco "dados" com o esquema de dados.sql
 */
class ModuloAdministrativoTest {

	private Server servidor;
	private Connection banco;
	private ModuloAdministrativo modulo;

	@BeforeEach
	void iniciaServidor() throws Exception {
		servidor = new Server();
		servidor.setLogWriter(null);
		servidor.setErrWriter(null);
		servidor.setDatabaseName(0, "dados");
		// The "mem:" path keeps the database only in memory, and the name "dados" matches the end
		// of DB_URL, so the module connects to this server.
		servidor.setDatabasePath(0, "mem:dados");
		servidor.start();
		banco = DriverManager.getConnection(ModuloAdministrativo.DB_URL, ModuloAdministrativo.DB_USER,
				ModuloAdministrativo.DB_PASSWD);
		String esquema = new String(getClass().getResourceAsStream("/dados.sql").readAllBytes(), StandardCharsets.UTF_8);
		banco.createStatement().execute(esquema);
		// The module is built after the server and schema exist, so its constructor connects
		// instead of only recording the failure status and leaving its statement null.
		modulo = new ModuloAdministrativo();
	}

	@AfterEach
	void paraServidor() {
		// Closing the databases immediately means the next test's start opens a new, empty
		// in-memory database.
		servidor.shutdownWithCatalogs(Database.CLOSEMODE_IMMEDIATELY);
	}

	/**
	 * Insere pelo módulo duas empresas, dois itinerários, três linhas, dois logradouros, três quadros
	 * e três logradouros de itinerário, que recebem os ids 1, 2 e 3 na ordem
	 */
	private void insereRegistros() throws Exception {
		modulo.setNomeEmpresa("Viacao A");
		modulo.setEnderecoEmpresa("Rua 1");
		modulo.setTelefoneEmpresa("1111");
		modulo.setWebsiteEmpresa("a.com");
		modulo.insereDados("empresa");
		modulo.setNomeEmpresa("Viacao B");
		modulo.setEnderecoEmpresa("Rua 2");
		modulo.setTelefoneEmpresa("2222");
		modulo.setWebsiteEmpresa("b.com");
		modulo.insereDados("empresa");
		for (String nome : new String[] { "Centro", "Bairro" }) {
			modulo.setNomeItinerario(nome);
			modulo.insereDados("itinerario");
		}
		// Each triple is itinerary id, company id and name, and the name is stored as text such as
		// "101".
		for (int[] linha : new int[][] { { 1, 1, 101 }, { 2, 1, 102 }, { 1, 2, 201 } }) {
			modulo.setItinerarioLinha(linha[0]);
			modulo.setEmpresaLinha(linha[1]);
			modulo.setNomeLinha("" + linha[2]);
			modulo.insereDados("linha");
		}
		for (String nome : new String[] { "Rua A", "Rua B" }) {
			modulo.setNomeLogradouro(nome);
			modulo.insereDados("logradouro");
		}
		String[][] quadros = { { "1", "07:30" }, { "1", "08:00" }, { "2", "07:30" } };
		for (String[] quadro : quadros) {
			modulo.setLinhaQuadro(Integer.parseInt(quadro[0]));
			modulo.setHorarioQuadro(quadro[1]);
			modulo.insereDados("quadro");
		}
		for (int[] li : new int[][] { { 1, 1 }, { 1, 2 }, { 2, 1 } }) {
			modulo.setItinerarioLi(li[0]);
			modulo.setLogradouroLi(li[1]);
			modulo.insereDados("li");
		}
	}

	/** A linha em que está o cursor, com os valores separados por "|" */
	private static String linha(ResultSet rs) throws SQLException {
		StringBuilder linha = new StringBuilder();
		// Columns are numbered from 1, and a null value shows as "null". The cursor is not moved,
		// so the caller must already be on a row.
		for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
			linha.append(i > 1 ? "|" : "").append(rs.getObject(i));
		}
		return linha.toString();
	}

	/** Cada linha do resultado, do cursor em diante */
	private static List<String> linhas(ResultSet rs) throws SQLException {
		List<String> linhas = new ArrayList<>();
		// Reading starts with next(), so after setConsulta, whose cursor is before the first row,
		// every row is returned.
		while (rs.next()) {
			linhas.add(linha(rs));
		}
		return linhas;
	}

	/** As linhas de uma tabela em ordem de id, lidas por uma conexão própria do teste */
	private List<String> tabela(String nome) throws SQLException {
		// Sorting by the first column, the id, makes the list order fixed for comparison.
		return linhas(banco.createStatement().executeQuery("SELECT * FROM " + nome + " ORDER BY 1"));
	}

	@Test
	void conectaAoServidor() {
		assertEquals("Conexao efetuada com sucesso!", modulo.getStatus());
	}

	@Test
	void insereEConsultaCadaTabela() throws Exception {
		insereRegistros();
		assertEquals(List.of("1|Viacao A|Rua 1|1111|a.com", "2|Viacao B|Rua 2|2222|b.com"), tabela("empresa"));
		assertEquals(List.of("1|1|1|101", "2|2|1|102", "3|1|2|201"), tabela("linhas"));

		modulo.setNomeEmpresa("Viacao A");
		assertTrue(modulo.consultaDados("empresa"));
		// consultaDados already moved the cursor onto the matched row, so it is read without
		// calling next.
		assertEquals("1|Viacao A|Rua 1|1111|a.com", linha(modulo.getResultado()));
		modulo.setNomeItinerario("Bairro");
		assertTrue(modulo.consultaDados("itinerario"));
		assertEquals("2|Bairro", linha(modulo.getResultado()));
		modulo.setNomeLinha("102");
		assertTrue(modulo.consultaDados("linha"));
		assertEquals("2|2|1|102", linha(modulo.getResultado()));
		modulo.setNomeLogradouro("Rua B");
		assertTrue(modulo.consultaDados("logradouro"));
		assertEquals("2|Rua B", linha(modulo.getResultado()));
		modulo.setLinhaQuadro(1);
		modulo.setHorarioQuadro("08:00");
		assertTrue(modulo.consultaDados("quadro"));
		assertEquals("2|1|08:00:00", linha(modulo.getResultado()));
		modulo.setItinerarioLi(1);
		modulo.setLogradouroLi(2);
		assertTrue(modulo.consultaDados("li"));
		assertEquals("2|1|2", linha(modulo.getResultado()));

		modulo.setNomeEmpresa("Viacao Z");
		assertFalse(modulo.consultaDados("empresa"));
		modulo.setLinhaQuadro(2);
		assertFalse(modulo.consultaDados("quadro"));
		modulo.setItinerarioLi(2);
		assertFalse(modulo.consultaDados("li"));
	}

	@Test
	void alteraPeloIdEmCadaTabela() throws Exception {
		insereRegistros();
		// The fields for all six tables are set before the loop because each key reads only its
		// own fields.
		modulo.setIdEmpresa(2);
		modulo.setNomeEmpresa("Viacao C");
		modulo.setEnderecoEmpresa("Rua 3");
		modulo.setTelefoneEmpresa("3333");
		modulo.setWebsiteEmpresa("c.com");
		modulo.setIdItinerario(2);
		modulo.setNomeItinerario("Estacao");
		modulo.setIdLinha(2);
		modulo.setNomeLinha("103");
		modulo.setEmpresaLinha(2);
		modulo.setItinerarioLinha(1);
		modulo.setIdLogradouro(2);
		modulo.setNomeLogradouro("Rua C");
		modulo.setIdQuadro(2);
		modulo.setLinhaQuadro(3);
		modulo.setHorarioQuadro("09:15");
		modulo.setIdLi(2);
		modulo.setItinerarioLi(2);
		modulo.setLogradouroLi(2);
		for (String chave : new String[] { "empresa", "itinerario", "linha", "logradouro", "quadro", "li" }) {
			// The key is the failure message, so a failing table is named in the report.
			assertTrue(modulo.alteraDados(chave), chave);
		}
		assertEquals(List.of("1|Viacao A|Rua 1|1111|a.com", "2|Viacao C|Rua 3|3333|c.com"), tabela("empresa"));
		assertEquals(List.of("1|Centro", "2|Estacao"), tabela("itinerario"));
		assertEquals(List.of("1|1|1|101", "2|1|2|103", "3|1|2|201"), tabela("linhas"));
		assertEquals(List.of("1|Rua A", "2|Rua C"), tabela("logradouro"));
		assertEquals(List.of("1|1|07:30:00", "2|3|09:15:00", "3|2|07:30:00"), tabela("quadro_horario"));
		assertEquals(List.of("1|1|1", "2|2|2", "3|2|1"), tabela("logradouro_itinerario"));

		modulo.setIdEmpresa(9);
		// No company has id 9, so no row changes and the result is false.
		assertFalse(modulo.alteraDados("empresa"));
	}

	@Test
	void excluiPeloIdEmCadaTabela() throws Exception {
		insereRegistros();
		modulo.setIdEmpresa(2);
		modulo.setIdItinerario(2);
		modulo.setIdLinha(2);
		modulo.setIdLogradouro(2);
		modulo.setIdQuadro(2);
		modulo.setIdLi(2);
		for (String chave : new String[] { "empresa", "itinerario", "linha", "logradouro", "quadro", "li" }) {
			assertTrue(modulo.excluiDados(chave), chave);
			// A second delete of the same id finds nothing, so the two calls check both the true
			// and the false results.
			assertFalse(modulo.excluiDados(chave), chave);
		}
		assertEquals(List.of("1|Viacao A|Rua 1|1111|a.com"), tabela("empresa"));
		assertEquals(List.of("1|Centro"), tabela("itinerario"));
		assertEquals(List.of("1|1|1|101", "3|1|2|201"), tabela("linhas"));
		assertEquals(List.of("1|Rua A"), tabela("logradouro"));
		assertEquals(List.of("1|1|07:30:00", "3|2|07:30:00"), tabela("quadro_horario"));
		assertEquals(List.of("1|1|1", "3|2|1"), tabela("logradouro_itinerario"));
	}

	@Test
	void leHorarioDoQuadro() throws Exception {
		modulo.setHorarioQuadro("07:30");
		assertEquals("07:30:00", modulo.getHorarioQuadro());
		// Text without a leading HH:mm cannot be parsed at all, so the setter throws instead of
		// storing a time.
		assertThrows(ParseException.class, () -> modulo.setHorarioQuadro("sete e meia"));
	}

	@Test
	void listaTabelaEmQualquerCaixa() throws Exception {
		insereRegistros();
		// The name is matched against the catalog ignoring case, so "Logradouro" and
		// "QUADRO_HORARIO" resolve. "onibus" matches no table and throws before any query runs.
		modulo.setConsulta("Logradouro");
		assertEquals(List.of("1|Rua A", "2|Rua B"), linhas(modulo.getResultado()));
		modulo.setConsulta("QUADRO_HORARIO");
		assertEquals(List.of("1|1|07:30:00", "2|1|08:00:00", "3|2|07:30:00"), linhas(modulo.getResultado()));
		assertThrows(SQLException.class, () -> modulo.setConsulta("onibus"));
	}

	@Test
	void consultaRegistrosRelacionados() throws Exception {
		insereRegistros();
		modulo.setConsultaUsuarios("linhas_empresa", 1);
		assertEquals(List.of("1|1|1|101", "2|2|1|102"), linhas(modulo.getResultado()));
		modulo.setConsultaUsuarios("itinerario_linha", 2);
		assertEquals(List.of("2"), linhas(modulo.getResultado()));
		modulo.setConsultaUsuarios("itinerario_logradouros", 1);
		assertEquals(List.of("1|1|1", "2|1|2"), linhas(modulo.getResultado()));
		modulo.setConsultaUsuarios("quadro_linha", 1);
		assertEquals(List.of("1|1|07:30:00", "2|1|08:00:00"), linhas(modulo.getResultado()));
		modulo.setConsultaUsuarios("itinerarios_logradouro", 1);
		// Street 1 is linked to itineraries 1 and 2.
		assertEquals(List.of("1", "2"), linhas(modulo.getResultado()));
		modulo.setConsultaUsuarios("linhas_logradouros", 1);
		assertEquals(List.of("1|1|1|101", "3|1|2|201"), linhas(modulo.getResultado()));
	}

	@Test
	void executaSqlDoChamador() throws Exception {
		modulo.insert("INSERT INTO logradouro(nome) VALUES('Rua A')");
		modulo.insert("INSERT INTO logradouro(nome) VALUES('Rua B')");
		// Descending order puts id 2 first, and select already moved onto that row.
		assertTrue(modulo.select("SELECT * FROM logradouro ORDER BY id_logradouro DESC"));
		assertEquals("2|Rua B", linha(modulo.getResultado()));
		assertFalse(modulo.select("SELECT * FROM logradouro WHERE nome='Rua Z'"));
		// The first delete removes one row and returns true. The repeat matches nothing and
		// returns false.
		assertTrue(modulo.up_delete("DELETE FROM logradouro WHERE nome='Rua A'"));
		assertFalse(modulo.up_delete("DELETE FROM logradouro WHERE nome='Rua A'"));
		assertEquals(List.of("2|Rua B"), tabela("logradouro"));
	}

	@Test
	void imprimeCadaLinha() throws Exception {
		insereRegistros();
		modulo.setConsulta("logradouro");
		ByteArrayOutputStream saida = new ByteArrayOutputStream();
		PrintStream original = System.out;
		System.setOut(new PrintStream(saida, true));
		try {
			ModuloAdministrativo.dump(modulo.getResultado());
		} finally {
			System.setOut(original);
		}
		String fim = System.lineSeparator();
		// dump prints each value followed by a space, then println(" ") adds another space, so
		// every line ends in two spaces before the separator.
		assertEquals("1 Rua A  " + fim + "2 Rua B  " + fim, saida.toString());
	}

	@Test
	void desligaOBanco() throws Exception {
		modulo.shutdown();
		// After SHUTDOWN the served database is closed, so a new module fails to connect and its
		// constructor records the failure message instead of throwing.
		assertEquals("Nao foi possivel efetuar a conexao!", new ModuloAdministrativo().getStatus());
	}
}
