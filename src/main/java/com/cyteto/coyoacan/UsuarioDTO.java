/*
 * Plain holder for one USUARIO row, with every column kept as a String, even the integer id and
 * active flag. UsuarioDAO.insert reads only the password from it; the other three fields are set
 * and read only by callers.
 */
package com.cyteto.coyoacan;

public class UsuarioDTO {
    private String usuarioId;
    private String usuarioCve;
    private String usuarioPass;
    private String activo;

    public String getUsuarioId() {
        return usuarioId;
    }
    
    public void setUsuarioId(String usuarioId) {
        this.usuarioId = usuarioId;
    }
    
    public String getUsuarioCve() {
        return usuarioCve;
    }
    
    public void setUsuarioCve(String usuarioCve) {
        this.usuarioCve = usuarioCve;
    }
    
    public String getUsuarioPass() {
        return usuarioPass;
    }
    
    public void setUsuarioPass(String usuarioPass) {
        this.usuarioPass = usuarioPass;
    }
    
    public String getActivo() {
        return activo;
    }
    
    public void setActivo(String activo) {
        this.activo = activo;
    }
}
