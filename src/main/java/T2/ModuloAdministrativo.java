package T2;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Classe que realiza as transações do administrador
 */
public class ModuloAdministrativo {

	static final String JDBC_DRIVER = "org.hsqldb.jdbcDriver";
	static final String DB_URL = "jdbc:hsqldb:hsql://localhost/dados";
	static final String DB_USER = "sa";
	static final String DB_PASSWD = "";

	Statement st;
	/**
	 * Every query method overwrites this field, so a caller must finish reading one result before
	 * starting the next query.
	 */
	public ResultSet resultado = null;
	private String status = "";

	/**
	 * These fields hold the current record for each table. Callers fill them through the setters,
	 * then pass a table key to insereDados, consultaDados, alteraDados or excluiDados, which read
	 * only the fields of that table.
	 */
	private int empresa_id;
	private String empresa_nome = "";
	private String empresa_endereco = "";
	private String empresa_telefone = "";
	private String empresa_website = "";

	private int itinerario_id;
	private String itinerario_nome = "";

	private int linha_id;
	private int linha_empresa;
	private int linha_itinerario;
	private String linha_nome = "";

	private int logradouro_id;
	private String logradouro_nome = "";

	private int quadro_id;
	private int quadro_linha;
	private Time quadro_horario = null;

	private int li_id;
	private int li_itinerario;
	private int li_logradouro;
	Connection conexao;

	/**
	 * Contrutor da classe, abre a conexão com o banco de dados
	 */
	public ModuloAdministrativo() throws Exception {

		// Any connection failure is caught and only recorded in status. Afterwards conexao and st
		// stay null, and later calls throw NullPointerException, so getStatus should be checked
		// first.
		try {
			Class.forName(JDBC_DRIVER);
			conexao = DriverManager.getConnection(DB_URL, DB_USER, DB_PASSWD);
			st = conexao.createStatement();
			status = "Conexao efetuada com sucesso!";
		} catch (Exception e) {
			status = "Nao foi possivel efetuar a conexao!";
		}
	}

	/**
	 * Desliga o banco de dados
	 */
	public void shutdown() throws SQLException {
		// The SHUTDOWN statement must run before the connection is closed, because it needs an
		// open connection.
		st = conexao.createStatement();
		st.execute("SHUTDOWN");
		conexao.close();
	}

	/**
	 * Prepara uma expressão SQL associando os valores aos seus parâmetros
	 * 
	 * @param expression
	 *            A expressão SQL com parâmetros
	 * @param valores
	 *            Os valores dos parâmetros, na ordem em que aparecem
	 * @exception SQLException
	 *                Caso não consiga preparar a expressão
	 * @return PreparedStatement A expressão preparada
	 */
	private PreparedStatement prepara(String expression, Object... valores) throws SQLException {
		PreparedStatement ps = conexao.prepareStatement(expression);
		for (int i = 0; i < valores.length; i++) {
			// A null goes through setString, which sends SQL NULL without needing a column type.
			// The cast holds because only null or a String reaches it.
			if (valores[i] == null || valores[i] instanceof String) {
				// JDBC parameters are numbered from 1, so element i binds to placeholder i + 1.
				ps.setString(i + 1, (String) valores[i]);
			} else {
				// Autoboxed int ids and the Time value are bound here, and the driver picks the
				// SQL type from the Java type.
				ps.setObject(i + 1, valores[i]);
			}
		}
		return ps;
	}

	/**
	 * Obtém o nome de uma tabela existente no banco de dados
	 * 
	 * @param tabela
	 *            O nome da tabela correspondente
	 * @exception SQLException
	 *                Caso a tabela não exista
	 * @return String O nome da tabela pronto para uso na expressão SQL
	 */
	private String nomeTabela(String tabela) throws SQLException {
		// The "%" pattern matches every name, so all ordinary tables are listed and compared here
		// in Java, ignoring case.
		ResultSet tabelas = conexao.getMetaData().getTables(null, null, "%", new String[] { "TABLE" });
		try {
			while (tabelas.next()) {
				String nome = tabelas.getString("TABLE_NAME");
				if (nome != null && nome.equalsIgnoreCase(tabela)) {
					// Returns the name exactly as the catalog stores it, wrapped in double quotes
					// with any embedded quote doubled, so the quoted identifier matches its stored
					// case. For example, input "linhas" against a stored LINHAS yields "LINHAS" in
					// quotes.
					return "\"" + nome.replace("\"", "\"\"") + "\"";
				}
			}
		} finally {
			tabelas.close();
		}
		// Reached when no table matches, including when tabela is null, since
		// equalsIgnoreCase(null) is false.
		throw new SQLException("Tabela inexistente: " + tabela);
	}

	private synchronized void insert(String expression, Object... valores) throws SQLException {
		PreparedStatement ps = prepara(expression, valores);
		try {
			ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	private synchronized boolean select(String expression, Object... valores) throws SQLException {
		PreparedStatement ps = prepara(expression, valores);
		resultado = ps.executeQuery();
		// This moves the cursor onto the first row. Callers read that row from resultado and must
		// not skip it with another next().
		boolean testa = resultado.next();
		ps.close();
		return testa;
	}

	private synchronized boolean up_delete(String expression, Object... valores) throws SQLException {
		PreparedStatement ps = prepara(expression, valores);
		int linhas;
		try {
			linhas = ps.executeUpdate();
		} finally {
			ps.close();
		}
		// True when at least one row changed. False when the id or key matched nothing.
		return linhas > 0;
	}

	/**
	 * Insere dados no banco de dados
	 * 
	 * @param expression
	 *            A expressão SQL
	 * @exception SQLException
	 *                Caso não consiga inserir os dados com sucesso
	 */
	public synchronized void insert(String expression) throws SQLException {
		st.executeUpdate(expression); // run the query
	}

	/**
	 * Método para pesquisar dados no banco de dados
	 * 
	 * @param expression
	 *            A expressão SQL
	 * @exception SQLException
	 *                Caso não consiga pesquisar os dados com sucesso
	 */
	public synchronized boolean select(String expression) throws SQLException {
		boolean testa = false;
		resultado = st.executeQuery(expression);
		if (resultado.next()) {
			testa = true;
		} else {
			testa = false;
		}
		return testa;
	}

	/**
	 * Método para realizar updates e deletes no banco de dados
	 * 
	 * @param expression
	 *            A expressão SQL
	 * @exception SQLException
	 *                Caso não consiga alterar ou excluir os dados com sucesso
	 */
	public synchronized boolean up_delete(String expression) throws SQLException {
		boolean testa = false;
		int linhas = st.executeUpdate(expression);
		if (linhas > 0) {
			testa = true;
		} else {
			testa = false;
		}
		return testa;
	}

	/**
	 * Imprime cada linha do resultado, com os valores separados por espaço
	 * 
	 * @param rs
	 *            O resultado de uma consulta
	 * @exception SQLException
	 *                Caso não consiga ler o resultado
	 */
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

	/**
	 * Insere dados nas diferentes tabelas de acordo com o parâmetro
	 * 
	 * @param tabela
	 *            O nome da tabela correspondente
	 * @exception SQLException
	 *                Caso não consiga inserir os dados com sucesso
	 */
	public synchronized void insereDados(String tabela) throws SQLException {
		// Keys are compared case-sensitively. "linha", "quadro" and "li" map to the linhas,
		// quadro_horario and logradouro_itinerario tables. An unrecognized key leaves query empty,
		// and it is still sent to the database.
		String query = "";
		Object[] valores = new Object[0];
		if (tabela.equals("empresa")) {
			query = "INSERT INTO empresa(nome, endereco, telefone, website) " + "VALUES(?,?,?,?)";
			valores = new Object[] { empresa_nome, empresa_endereco, empresa_telefone, empresa_website };
		} else if (tabela.equals("itinerario")) {
			query = "INSERT INTO itinerario(nome) " + "VALUES(?)";
			valores = new Object[] { itinerario_nome };
		} else if (tabela.equals("linha")) {
			query = "INSERT INTO linhas(id_itinerario, id_empresa, nome) " + "VALUES(?,?,?)";
			// The values follow placeholder order, so itinerario comes before empresa here, unlike
			// the field order.
			valores = new Object[] { linha_itinerario, linha_empresa, linha_nome };
		} else if (tabela.equals("logradouro")) {
			query = "INSERT INTO logradouro(nome) " + "VALUES(?)";
			valores = new Object[] { logradouro_nome };
		} else if (tabela.equals("quadro")) {
			query = "INSERT INTO quadro_horario(id_linhas, horario_saida) " + "VALUES(?, ?)";
			valores = new Object[] { quadro_linha, quadro_horario };
		} else if (tabela.equals("li")) {
			query = "INSERT INTO logradouro_itinerario(id_itinerario, id_logradouro) " + "VALUES(?, ?)";
			valores = new Object[] { li_itinerario, li_logradouro };
		}
		insert(query, valores);
	}

	/**
	 * Pesquisa dados nas diferentes tabelas de acorco com o parâmetro
	 * 
	 * @param tabela
	 *            O nome da tabela correspondente
	 * @exception SQLException
	 *                Caso não consiga procurar os dados com sucesso
	 * @return boolean Indica se encontrou alguma coisa
	 */
	public boolean consultaDados(String tabela) throws SQLException {
		// Named tables are matched by nome. Quadro and li are matched by their pair of foreign
		// keys, so a true result means that exact pair already exists.
		String query = "";
		Object[] valores = new Object[0];
		if (tabela.equals("empresa")) {
			query = "SELECT * FROM empresa WHERE nome=?";
			valores = new Object[] { empresa_nome };
		} else if (tabela.equals("itinerario")) {
			query = "SELECT * FROM itinerario WHERE nome=?";
			valores = new Object[] { itinerario_nome };
		} else if (tabela.equals("linha")) {
			query = "SELECT * FROM linhas WHERE nome=?";
			valores = new Object[] { linha_nome };
		} else if (tabela.equals("logradouro")) {
			query = "SELECT * FROM logradouro WHERE nome=?";
			valores = new Object[] { logradouro_nome };
		} else if (tabela.equals("quadro")) {
			query = "SELECT * FROM quadro_horario WHERE id_linhas=? AND horario_saida=?";
			valores = new Object[] { quadro_linha, quadro_horario };
		} else if (tabela.equals("li")) {
			query = "SELECT * FROM logradouro_itinerario WHERE id_itinerario=? AND id_logradouro=?";
			valores = new Object[] { li_itinerario, li_logradouro };
		}
		return select(query, valores);
	}

	/**
	 * Altera dados nas diferentes tabelas do banco de dados
	 * 
	 * @param tabela
	 *            O nome da tabela correspondente
	 * @exception SQLException
	 *                Caso não consiga alterar os dados com sucesso
	 * @return boolean Indica se alterou com sucesso
	 */
	public boolean alteraDados(String tabela) throws SQLException {
		String query = "";
		Object[] valores = new Object[0];
		if (tabela.equals("empresa")) {
			query = "UPDATE empresa SET nome=?, endereco=?, telefone=?, website=? WHERE id_empresa=?";
			valores = new Object[] { empresa_nome, empresa_endereco, empresa_telefone, empresa_website, empresa_id };
		} else if (tabela.equals("itinerario")) {
			query = "UPDATE itinerario SET nome=? WHERE id_itinerario=?";
			valores = new Object[] { itinerario_nome, itinerario_id };
		} else if (tabela.equals("linha")) {
			query = "UPDATE linhas SET nome=?, id_empresa=?, id_itinerario=? WHERE id_linhas=?";
			// SET order is nome, empresa, itinerario, and the id for WHERE is last. The array must
			// keep this order.
			valores = new Object[] { linha_nome, linha_empresa, linha_itinerario, linha_id };
		} else if (tabela.equals("logradouro")) {
			query = "UPDATE logradouro SET nome=? WHERE id_logradouro=?";
			valores = new Object[] { logradouro_nome, logradouro_id };
		} else if (tabela.equals("quadro")) {
			query = "UPDATE quadro_horario SET id_linhas=?, horario_saida=? WHERE id_quadro_horario=?";
			valores = new Object[] { quadro_linha, quadro_horario, quadro_id };
		} else if (tabela.equals("li")) {
			query = "UPDATE logradouro_itinerario SET id_itinerario=?, id_logradouro=? WHERE id_logradouro_itinerario=?";
			valores = new Object[] { li_itinerario, li_logradouro, li_id };
		}
		return up_delete(query, valores);
	}

	/**
	 * Exclui dados nas diferentes tabelas de acordo com o parâmetro fornecido
	 * 
	 * @param tabela
	 *            O nome da tabela correspondente
	 * @exception SQLException
	 *                Caso não consiga excluir os dados com sucesso
	 * @return boolean Indica se excluiu os dados com sucesso
	 */
	public boolean excluiDados(String tabela) throws SQLException {
		String query = "";
		// Only int fields are concatenated, so the literal holds just digits and an optional minus
		// sign. This path runs through the shared st rather than a prepared statement.
		if (tabela.equals("empresa")) {
			query = "DELETE FROM empresa WHERE id_empresa='" + empresa_id + "'";
		} else if (tabela.equals("itinerario")) {
			query = "DELETE FROM itinerario WHERE id_itinerario='" + itinerario_id + "'";
		} else if (tabela.equals("linha")) {
			query = "DELETE FROM linhas WHERE id_linhas='" + linha_id + "'";
		} else if (tabela.equals("logradouro")) {
			query = "DELETE FROM logradouro WHERE id_logradouro='" + logradouro_id + "'";
		} else if (tabela.equals("quadro")) {
			query = "DELETE FROM quadro_horario WHERE id_quadro_horario='" + quadro_id + "'";
		} else if (tabela.equals("li")) {
			query = "DELETE FROM logradouro_itinerario WHERE id_logradouro_itinerario='" + li_id + "'";
		}
		return up_delete(query);
	}

	public void setIdEmpresa(int id) {
		empresa_id = id;
	}

	public void setNomeEmpresa(String nome) {
		empresa_nome = nome;
	}

	public void setEnderecoEmpresa(String endereco) {
		empresa_endereco = endereco;
	}

	public void setTelefoneEmpresa(String telefone) {
		empresa_telefone = telefone;
	}

	public void setWebsiteEmpresa(String website) {
		empresa_website = website;
	}

	public void setIdItinerario(int id) {
		itinerario_id = id;
	}

	public void setNomeItinerario(String nome) {
		itinerario_nome = nome;
	}

	public void setIdLinha(int id) {
		linha_id = id;
	}

	public void setEmpresaLinha(int id) {
		linha_empresa = id;
	}

	public void setNomeLinha(String nome) {
		linha_nome = nome;
	}

	public void setItinerarioLinha(int id) {
		linha_itinerario = id;
	}

	public void setIdLogradouro(int id) {
		logradouro_id = id;
	}

	public void setNomeLogradouro(String nome) {
		logradouro_nome = nome;
	}

	public void setIdQuadro(int id) {
		quadro_id = id;
	}

	public void setLinhaQuadro(int id) {
		quadro_linha = id;
	}

	public void setHorarioQuadro(String horario) throws ParseException {
		// Only hour and minute are read, so for example "07:30" becomes a Time showing 07:30:00.
		// Text with no leading HH:mm throws ParseException. The parser is lenient, so "25:00"
		// rolls over and becomes 01:00:00.
		SimpleDateFormat formato = new SimpleDateFormat("HH:mm");
		Date data = formato.parse(horario);
		quadro_horario = new Time(data.getTime());
	}

	public void setIdLi(int id) {
		li_id = id;
	}

	public void setItinerarioLi(int id) {
		li_itinerario = id;
	}

	public void setLogradouroLi(int id) {
		li_logradouro = id;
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

	public int getIdLinha() {
		return linha_id;
	}

	public int getEmpresaLinha() {
		return linha_empresa;
	}

	public String getNomeLinha() {
		return linha_nome;
	}

	public int getItinerarioLinha() {
		return linha_itinerario;
	}

	public int getIdLogradouro() {
		return logradouro_id;
	}

	public String getNomeLogradouro() {
		return logradouro_nome;
	}

	public int getIdQuadro() {
		return quadro_id;
	}

	public int getLinhaQuadro() {
		return quadro_linha;
	}

	public String getHorarioQuadro() {
		// This throws NullPointerException until setHorarioQuadro has been called. The result has
		// the form HH:mm:ss.
		return quadro_horario.toString();
	}

	public int getIdLi() {
		return li_id;
	}

	public int getItinerarioLi() {
		return li_itinerario;
	}

	public int getLogradouroLi() {
		return li_logradouro;
	}

	public String getStatus() {
		return status;
	}

	/**
	 * Pesquisa todos os dados das tabelas de acordo com o nome
	 * 
	 * @param tabela
	 *            O nome da tabela correspondente
	 * @exception SQLException
	 *                Caso não consiga procurar os dados com sucesso
	 */
	public void setConsulta(String tabela) throws SQLException {
		// The table name is first resolved against the catalog, so only an existing table's quoted
		// name reaches the query text. An unknown name throws before anything is executed.
		String query = "SELECT * FROM " + nomeTabela(tabela);
		// Re-executing the shared st closes any ResultSet it produced before, and resultado is
		// replaced. The cursor starts before the first row.
		resultado = st.executeQuery(query);
	}

	/**
	 * Pesquisa os dados das tabelas de acordo com o tipo
	 * 
	 * @param tipo
	 *            O tipo correspondente
	 * @param id
	 *            O id correspondente
	 * @exception SQLException
	 *                Caso não consiga procurar os dados com sucesso
	 */
	public void setConsultaUsuarios(String tipo, int id) throws SQLException {
		String query = "";

		// Every branch concatenates only the int id. An unknown tipo leaves query empty, and it is
		// still executed. The cursor is left before the first row.
		if (tipo.equals("linhas_empresa")) {
			query = "SELECT * FROM linhas WHERE id_empresa=" + id;
		} else if (tipo.equals("itinerario_linha")) {
			query = "SELECT id_itinerario FROM linhas WHERE id_linhas=" + id;
		} else if (tipo.equals("itinerario_logradouros")) {
			query = "SELECT * FROM logradouro_itinerario WHERE id_itinerario=" + id;
		} else if (tipo.equals("quadro_linha")) {
			query = "SELECT * FROM quadro_horario WHERE id_linhas=" + id;
		} else if (tipo.equals("itinerarios_logradouro")) {
			query = "SELECT id_itinerario FROM logradouro_itinerario WHERE id_logradouro=" + id;
		} else if (tipo.equals("linhas_logradouros")) {
			query = "SELECT * FROM linhas WHERE id_itinerario=" + id;
		}
		resultado = st.executeQuery(query);
	}

	public ResultSet getResultado() {
		return resultado;
	}
}
