/*
 * Stores and reads a single user password through the database wrapper held by
 * CtrlPosicionamiento, in a USUARIO table that insert rebuilds.
 */
package com.cyteto.coyoacan;

import java.util.List;

public class UsuarioDAO {
    CtrlPosicionamiento cp = CtrlPosicionamiento.getInstance();

    public int countUsers() {
        int count = 0;
        // Counts by loading every row and taking the list size.
        List<String[]> lista = cp.db.select("SELECT * FROM usuario");
        count = lista.size();
        return count;
    }

    public String insert(UsuarioDTO usuarioDTO) {
    	// The table is dropped and recreated on every insert, so afterwards it holds exactly one
    	// row: id 1, key 'admin', active 1.
    	cp.db.executeSpecial("DROP TABLE IF EXISTS 'USUARIO';");
    	cp.db.executeSpecial("CREATE TABLE 'USUARIO' ('USUARIO_ID' INTEGER PRIMARY KEY  NOT NULL , 'USUARIO_CVE' VARCHAR, 'USUARIO_PASS' VARCHAR, 'ACTIVO' INTEGER);");
    	// escape single quotes so the value stays inside the SQL literal
    	String pass = String.valueOf(usuarioDTO.getUsuarioPass()).replace("'", "''");
    	String query ="INSERT INTO 'USUARIO' ('USUARIO_ID','USUARIO_CVE','USUARIO_PASS','ACTIVO') VALUES (1,'admin','" + pass + "',1);";
        return cp.db.executeSpecial(query);
    }
    
    public String borrar() {
    	return cp.db.executeSpecial("delete from 'USUARIO';");
    }
    
    public String getPass() {
    	List<String[]> lista = cp.db.select("select usuario_pass from usuario");
    	// An empty table gives an empty string; otherwise the first row's password is returned.
    	if (lista.size() == 0)
    		return "";    	 
    	return lista.get(0)[0];
    }
}
