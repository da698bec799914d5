package com.cyteto.coyoacan;

import java.util.Calendar;

/**
 * Static helpers with no state.
 */
public class Utilerias {
    
    /**
     * Obtiene el tiempo en pantalla.
     * @param tiempoInicio El tiempo en milisegundos en que la aplicación
     * empieza a trabajar.
     * @return El tiempo en pantalla, o vacio cuando el tiempo de inicio es igual a cero
     */
    public static String calculaTiempoPantalla(long tiempoInicio) {
        String tiempo = "";
        long tiempoActual;
        long segundos = 0;
        
        // A start time of 0 is treated as not started and yields the empty string.
        if (tiempoInicio != 0 ) {
            try {
                tiempoActual = Calendar.getInstance().getTimeInMillis();
                // Whole seconds elapsed; e.g. 3725 seconds formats as " T.P. 01:02:05"
                // (3725/3600=1, 62%60=2, 3725%60=5). Hours are not wrapped at 24, and a format
                // failure is swallowed, leaving the string empty.
                segundos = ((tiempoActual - tiempoInicio) / 1000);
                tiempo = " T.P. " + String.format("%02d", (segundos / 3600))  + ":" + 
                String.format("%02d", ((segundos / 60) % 60))  + ":" + 
                String.format("%02d", (segundos % 60));
            } catch (Exception ex) {
                //En caso de que ocurra una excepción, no ejeuta los cálculos de
                //tiempo en pantalla.
            }
        }
        return tiempo;
    }
    
}
