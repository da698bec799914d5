/*
 * Shared configuration values for the app: number separators, fixed epoch-based date and time
 * strings, SimpleDateFormat patterns, region codes, distance units, input masks and the screen and
 * category labels sent with analytics events. Everything is static, and most fields are not final,
 * so any code can reassign them at runtime. Fields built from other fields are computed only once,
 * when the class loads.
 */
package com.cyteto.coyoacan;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Constantes {

    public static final char SEPARADOR_CIENTOS = ',';
	public static final char SEPARADOR_DECIMAL = '.';

	public static String FECHA_INICIO_BIS = "31/12/1969";
	public static String HORA_INICIO = " 00:00:00"; 
	public static String FECHA_INICIO = "01/01/1970";
	/**
	 * The concatenation runs at class initialisation and gives "01/01/1970 00:00:00", so later
	 * changes to FECHA_INICIO or HORA_INICIO do not reach this value.
	 */
	public static String FECHA_HORA_INICIO = FECHA_INICIO.concat(HORA_INICIO);
	public static String HORA_FIN = " 23:59:59";
	
	/**
	 * The clock time is read once, when the class is first loaded, so this keeps that moment's
	 * time for the rest of the process instead of tracking the current time. The space is added
	 * here because the formatted time has no leading space, unlike HORA_INICIO.
	 */
	public static String FECHA_INICIO_HORA_ACTUAL = FECHA_INICIO.concat(" " + new SimpleDateFormat("HH:mm:ss").format(new Date()));
	
	public static int NOTIFICACION_ID = 14921986;
		
	public static String FORMATO_DATE_TIME = "dd/MM/yyyy HH:mm:ss";
	public static String FORMATO_DATE_TIME_NOSEC = "dd/MM/yyyy HH:mm";
	public static String FORMATO_DATE_TIME_AM_PM = "dd/MM/yyyy HH:mm:ss a";
	public static String FORMATO_DATE_TRACKING = "dd/MM/yy HH:mm:ss";
	/**
	 * Uses the SQL-style tokens HH24 and mi, so it is meant for database date functions and does
	 * not work as a SimpleDateFormat pattern.
	 */
	public static String FORMATO_DATE_TIME_SQL_NATIVO = "dd/MM/yyyy HH24:mi:ss";
	public static String FORMATO_DATE = "dd/MM/yyyy";
	public static String FORMATO_CODIGO_BARRAS = "ddMMHHmm";
	public static String FORMATO_TIME = "HH:mm:ss";	
    public static String FORMATO_TIME_SEG = "ss";
    public static String FORMATO_TIME_NOSEG = "HH:mm";
    public static String FORMATO_TIME_NOSEG_AM_PM = "hh:mm a";
    public static String FORMATO_TIME_MIN = "mm";
    public static String FORMATO_TIME_NOSEC = "HH:mm";
    public static String FORMATO_DIA = "dd";
    public static String FORMATO_NOMB_MES = "MMMM";
    public static String FORMATO_NOMBMES_DIA_ANIO = "MMMM dd, yyyy";
    public static String FORMATO_DIA_NOMBMES = "dd MMMM";
    public static String FORMATO_DIA_NOMBMES_ANIO = "dd MMMM yyyy";
    public static String FORMATO_DIASEM_NOMBMES_ANIO = "EEEE dd MMMM yyyy";
    public static String FORMATO_MES = "MM";
    public static String FORMATO_DATE_NODIAS = "MM/yyyy";
    public static String FORMATO_ANIO  = "yyyy";
	
	public static String FORMATO_CODIFICACION = "ISO-8859-1";

	public static String METRO = "metro", MILLA = "milla";
	
	//Separador decimal para los decimales de las cantidades
	public static String otrosSeparadoresDecimales = ",";

	public static String separadorDecimal = ".";
	
	public static String VERSION = "1.7.8";
	
	public static String DEFAULT = "XX";
	public static String DEFAULT_KOREA = "XXK";
	public static String MEXICO = "MX";
	public static String COLOMBIA = "CO";
	public static String BOGOTA = "Bogota";
	public static String KOREA = "KO";
	public static String ESTADOS_UNIDOS = "US";
	public static String ECUADOR = "EC";
	public static String ESPANA = "ES";
	public static String BRASIL = "BR";
	public static String CHILE = "CH";
	
	// Posiciones para distancia recorrida
	public static int POSICION_METROS = 0;
	public static int POSICION_MILLAS = 1;

    public static String MASK_CP = "#####";
	public static String MASK_HORA = "##:##";

	//Identificadores de flujo
	public static String EVT_PRINCIPAL = VERSION + " " + "Action Principal";
	public static String EVT_TAXIMETRO = VERSION + " " + "Vista Taximetro";	
	public static String EVT_MAPA = VERSION + " " + "Vista Mapa";	
	public static String EVT_TWITTER = VERSION + " " + "Vista Twitter";	
	public static String EVT_CONF = VERSION + " " + "Vista Configuracion";	
	public static String EVT_APOYO = VERSION + " " + "Vista Apoyo";	
	public static String EVT_PRIV = VERSION + " " + "Vista Privacidad";	

    //Categoria
	public static String FLUJO_PANTALLA = "Flujo de Pantalla";
	public static String FLUJO_COMPARTIR = "Flujo Compartir";
	public static String FLUJO_CHECKBOX = "Flujo CheckBox";
	public static String FLUJO_ACTION = "Flujo Action";

	public static String EX_TRACKING = "Error al enviar los datos de analytics";

}
