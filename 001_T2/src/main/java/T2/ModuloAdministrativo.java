package T2;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

public class ModuloAdministrativo {

	// JDBC driver name and database URL
	static final String JDBC_DRIVER = "org.hsqldb.jdbcDriver";
	static final String DB_URL = "jdbc:hsqldb:hsql://localhost/dados";

	// Database credentials
	static final String DB_USER = "sa";
	static final String DB_PASSWD = ""; 

	Statement st;
	public ResultSet resultado = null;  //Resultado das consultas
	private String status="";  //Armazena o status da conexao
	private int empresa_id;
	private String empresa_nome="";
	private String empresa_endereco="";
	private String empresa_telefone="";
	private String empresa_website="";
	private int itinerario_id;
	private String itinerario_nome="";
	
	
	Connection conexao; 

	//Construtor
	public ModuloAdministrativo() throws Exception {
		try { 
			Class.forName(JDBC_DRIVER);
			conexao = DriverManager.getConnection(DB_URL, DB_USER, DB_PASSWD);			
			st = conexao.createStatement();    			
			status ="Conexao efetuada com sucesso!"; 
		} 
		catch (Exception e) {
			status = "Nao foi possivel efetuar a conexao!"; 
		}       
	}

	//shutdown da base de dados
	public void shutdown() throws SQLException {
		st = conexao.createStatement();
		st.execute("SHUTDOWN");
		conexao.close();
	}   

	//Para inserir dados no banco
	public synchronized void insert(String expression) throws SQLException {
		st.executeUpdate(expression);
		st.close();
	}

	//Consultas de dados
	public synchronized boolean select(String expression) throws SQLException {
		boolean testa = false;
		resultado = st.executeQuery(expression);     
		if(resultado.next()) {
			testa = true;
		} else {
			testa = false;
		}
		st.close();
		return testa;
	}
	
	public synchronized boolean up_delete(String expression) throws SQLException {
		boolean testa = false;
		int linhas = st.executeUpdate(expression);     
		if(linhas>0) {
			testa = true;
		} else {
			testa = false;
		}
		return testa;
	}
	

	public static void dump(ResultSet rs) throws SQLException {    

		ResultSetMetaData meta = rs.getMetaData();    

		int colmax = meta.getColumnCount();       

		Object obj;         

		for (; rs.next();) {           

			for (int i = 0; i < colmax; ++i) {               

				obj = rs.getObject(i + 1);               

				System.out.print(obj.toString() + " ");           

			}          

			System.out.println(" ");

		}
	}      

	//Escapa aspas simples para uso seguro dentro de literais SQL
	private static String escapa(String valor) {
		return valor == null ? null : valor.replace("'", "''");
	}

	
	/*
	 * Métodos special
	 */
	public synchronized void insereDados(String tabela) throws SQLException{
		String query ="";
	    if (tabela.equals("empresa")){
	    	query = "INSERT INTO empresa(nome, endereco, telefone, website) VALUES('"+escapa(empresa_nome)+"','"+escapa(empresa_endereco)+"','"+escapa(empresa_telefone)+"','"+escapa(empresa_website)+"')";
        }else if(tabela.equals("itinerario")){
        	query = "INSERT INTO itinerario(nome) VALUES('"+escapa(this.getNomeItinerario())+"')";
        }
	    insert(query);
	}
	
	public boolean consultaDados (String tabela) throws SQLException{
		String query = "";			
		
		if (tabela.equals("empresa")){
			query = "SELECT * FROM empresa WHERE nome='"+escapa(empresa_nome)+"'";
		} else if(tabela.equals("itinerario")){
			query = "SELECT * FROM itinerario WHERE nome='"+escapa(this.getNomeItinerario())+"'";
		}			
		return select(query);
		
	}
	
	public boolean alteraDados(String tabela) throws SQLException {
		String query = "";

		if (tabela.equals("empresa")){
			query = "UPDATE empresa SET nome='"+escapa(empresa_nome)+"', endereco='"+escapa(empresa_endereco)+"', telefone='"+escapa(empresa_telefone)+"', website='"+escapa(empresa_website)+"' WHERE id_empresa='"+empresa_id+"'";
		}else if(tabela.equals("itinerario")){
			query = "UPDATE itinerario SET nome='"+escapa(this.getNomeItinerario())+"' WHERE nome='"+escapa(this.getNomeItinerario())+"'";
		}

		return up_delete(query);
	}

	public boolean excluiDados(String tabela) throws SQLException {
		String query = "";

		if (tabela.equals("empresa")){
			query = "DELETE FROM empresa WHERE nome='"+escapa(empresa_nome)+"'";
		}else if(tabela.equals("itinerario")){
			query = "DELETE FROM itinerario WHERE nome='"+escapa(this.getNomeItinerario())+"'";
		}

		return up_delete(query);
	}

	/*
	 * Métodos getters e setters
	 */
	public void setIdEmpresa(int id){
		this.empresa_id = id;
	}
	
	public void setNomeEmpresa(String nome){
		this.empresa_nome = nome;
	}
	
	public void setEnderecoEmpresa(String endereco){
		this.empresa_endereco = endereco;
	}
	
	public void setTelefoneEmpresa(String telefone){
		this.empresa_telefone = telefone;		
	}
	
	public void setWebsiteEmpresa(String website){
		this.empresa_website = website;
	}
	
	public void setIdItinerario(int id){
		this.itinerario_id = id;
	}
	
	public void setNomeItinerario(String nome){
		this.itinerario_nome = nome;
	}
	
	public int getIdEmpresa() {
		return empresa_id;
	}

	public String getNomeEmpresa() {
		return empresa_nome;
	}

	public String getEnderecoEmpresa() {
		return empresa_endereco;
	}

	public String getTelefoneEmpresa() {
		return empresa_telefone;
	}

	public String getWebsiteEmpresa() {
		return empresa_website;
	}
	
	public int getIdItinerario() {
		return itinerario_id;
	}

	public String getNomeItinerario() {
		return itinerario_nome;

	}
	
	public String getStatus() {
		return status;
	}

	public ResultSet getResultado() {
		return resultado;
	}

	public void setConsulta(String tabela) throws SQLException{
		String query = "SELECT * FROM "+tabela;
	    resultado = st.executeQuery(query);
	}
}
