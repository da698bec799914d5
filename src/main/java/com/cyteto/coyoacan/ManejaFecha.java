/*
 * Static helpers that parse, format and do arithmetic on java.util.Date values: text-pattern
 * conversion, clock-time sums and differences, day counts and time-zone shifts. Most pattern-based
 * methods share one class-wide SimpleDateFormat and reapply their own pattern before each use.
 * Chained helpers, such as the BigDecimal hour conversions, rely on every step setting its pattern
 * first. Text shorter than 19 characters gets ":00" appended before parsing. Arithmetic uses
 * either raw millisecond values or Calendar fields read in the default time zone.
 */
package com.cyteto.coyoacan;

import java.math.BigDecimal;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class ManejaFecha {
	/**
	 * Shared by the pattern-based format and parse methods; its pattern is whatever the last call
	 * applied, which is why each method calls applyPattern right before using it.
	 */
	static SimpleDateFormat sdf = new SimpleDateFormat();
	/**
	 * Only sumarFechaMasSegndos uses this shared Calendar; the day, hour and minute adders declare
	 * a local one with the same name.
	 */
	static Calendar calendario = Calendar.getInstance();
	
	/**
	 * Parses the first 10 characters as dd/MM/yyyy and ignores any trailing time; input shorter
	 * than 10 characters throws from substring before parsing.
	 */
	public static String getNombreDiaSemana(String fecha) throws java.text.ParseException{
		String dia = fecha.substring(0, 10);
		String nombre = ""; 
		GregorianCalendar gc = new GregorianCalendar();
		sdf.applyPattern("dd/MM/yyyy");
		gc.setTime(sdf.parse(dia));
		 
		switch (gc.get(Calendar.DAY_OF_WEEK))
		{
		 case Calendar.SUNDAY:
		 	 nombre = "Domingo";
		 	 break;
		 case Calendar.MONDAY:
			 nombre = "Lunes";
			 break;
		 case Calendar.TUESDAY: 
			 nombre = "Martes";
			 break;
		 case Calendar.WEDNESDAY:
			 nombre = "Miercoles";
			 break;
		 case Calendar.THURSDAY: 
			 nombre = "Jueves";
			 break;
		 case Calendar.FRIDAY:
			 nombre = "Viernes";
			 break;
		 case Calendar.SATURDAY: 
			 nombre = "Sabado";
			 break;
		} 
		
		
		
		return nombre;
	}
	
	/**
	 * Reorders the year-month-day text into dd/MM/yyyy and keeps the HH:mm:ss digits, so a time of
	 * 14:05:09 stays 14:05:09 after the reordered date.
	 */
	public static String cambiaFecha(Date data){
		// Date.toString() has no dashes; the text is "yyyy-MM-dd HH:mm:ss", as java.sql.Timestamp writes it.
		String texto = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(data);
		String[] dataAux = texto.substring(0,10).split("-");
		String dia = dataAux[2];
		String mes = dataAux[1];
		String ano = dataAux[0];
		String hora = texto.substring(11,19);
		String dataF = dia + "/" + mes + "/" + ano + " " + hora;
		return dataF;
	}
	
	
	public static BigDecimal getHoraFormatadaBigDecimal(String unaHora) throws Exception {
		
		// Keeps only hours and minutes, so 09:45 becomes "0945" and the BigDecimal 945.
		BigDecimal hora = new BigDecimal (getFechaHoraFormatadaToString("HHmm",unaHora));
		return hora;
	}
	
	public static BigDecimal getHoraFormatadaBigDecimal(Date unaFecha) throws Exception {
		
		// The inner call formats the Date with Constantes.FORMATO_DATE_TIME, and the outer one
		// reparses that text and reformats it as HHmm, dropping seconds.
		BigDecimal hora = new BigDecimal (getFechaHoraFormatadaToString("HHmm",getFechaHoraFormatada(Constantes.FORMATO_DATE_TIME, unaFecha)));
		return hora;
	}
	
	
	
	public static String getFechaHoraFormatadaToString(String miFormato, String unaFecha) throws Exception {
		//Da formato a una fecha en tipo String
		if  (unaFecha.length() < 19) unaFecha += ":00"; 
		sdf.applyPattern(miFormato);
		// Parsing always uses a fresh formatter with Constantes.FORMATO_DATE_TIME; only the output
		// goes through the shared formatter with miFormato.
		return sdf.format(new SimpleDateFormat(Constantes.FORMATO_DATE_TIME).parse(unaFecha));
	}
	
	public static String getFechaHoraFormatada(String miFormato,Date unaFecha) throws Exception {
		//Da formato a una fecha en tipo String
		sdf.applyPattern(miFormato);
		return sdf.format(unaFecha);
	}
	
	public static String getFechaHoraFormatadaIntensiva(String miFormato,Date unaFecha) throws Exception {
		//Da formato a una fecha en tipo String
		
		sdf.applyPattern(miFormato);
		return sdf.format(unaFecha);
	}
	
	
	public static String cambiarFormatoFecha(String formatoActual,String nuevoFormato, String unaFecha) throws Exception{
		
		// Resolves to the String overload: it parses unaFecha with formatoActual, after the same
		// short-text padding, and then formats the Date with nuevoFormato.
		return getFechaHoraFormatada(nuevoFormato, getFechaHoraFormatada(formatoActual, unaFecha));
		
	}
	
	public static Date getFechaHoraFormatadaToDate(String miFormato, Date unaFecha) throws Exception{
		
		// Formats with miFormato and parses the text back with the same pattern, so fields the
		// pattern omits are reset; with dd/MM/yyyy the time becomes midnight, and the appended
		// ":00" is trailing text the parse ignores.
		return getFechaHoraFormatada(miFormato, getFechaHoraFormatada( miFormato, unaFecha));
		
	}
	
	
	
	/**
	 * Subtracts the clock time of miFechaHoraFinal from miFechaHoraInicial and ignores its date
	 * part; 10:30:00 minus 02:15:10 gives 08:14:50.
	 */
	public static Date restarDosHoras(Date miFechaHoraFinal, Date miFechaHoraInicial){
		Calendar miFecHorFinal = Calendar.getInstance();
		miFecHorFinal.setTime(miFechaHoraFinal);
		Calendar miFecHorInicial = Calendar.getInstance();
		miFecHorInicial.setTime(miFechaHoraInicial);
		
		miFecHorInicial.add(Calendar.HOUR, -miFecHorFinal.get(Calendar.HOUR_OF_DAY));
		miFecHorInicial.add(Calendar.MINUTE, -miFecHorFinal.get(Calendar.MINUTE));
		miFecHorInicial.add(Calendar.SECOND, -miFecHorFinal.get(Calendar.SECOND));
		return miFecHorInicial.getTime();
	}
	
	public static String getFechaHoraFormatadaCadena(Date unaFecha) throws Exception{
		
		SimpleDateFormat miFormatter = new SimpleDateFormat("EEEE dd MMMM yyyy",new Locale("ES","MX"));
		return miFormatter.format(unaFecha);
		
	}
	
	public static String getFechaHoraFormatadaFormatoEspecial(String miFormato,Date unaFecha,Locale unLocale) throws Exception{
		
		SimpleDateFormat miFormatter = new SimpleDateFormat(miFormato,unLocale);
		return miFormatter.format(unaFecha);
		
	}
	
	
	
	/**
	 * Copies each Date into a GregorianCalendar at midnight, so two times on the same day compare
	 * as equal and the result's sign orders the days.
	 */
	public static int compararFecha(Date d1, Date d2){
        
        Calendar cal = Calendar.getInstance();
		cal.setTime(d1);
		
		GregorianCalendar g1 = new GregorianCalendar(
				cal.get(Calendar.YEAR), 
				cal.get(Calendar.MONTH), 
				cal.get(Calendar.DAY_OF_MONTH));
		

		Calendar cal2 = Calendar.getInstance();
		cal2.setTime(d2);
		
		GregorianCalendar g2 = new GregorianCalendar(
				cal2.get(Calendar.YEAR), 
				cal2.get(Calendar.MONTH), 
				cal2.get(Calendar.DAY_OF_MONTH));
        return g1.compareTo(g2);
    }
	
	
	/**
	 * Joins the current weekday, dd/MMMM/yyyy and HH:mm, with weekday and month names from the
	 * default locale, and uppercases the whole text.
	 */
	public static String cargaFechaActual() throws Exception{
		
		
		
		Date 		 fechaDate  = new Date();
	    Calendar 	 fechaCalendar = Calendar.getInstance();
	    fechaCalendar.setTime( fechaDate );
	    String strDate = getFechaHoraFormatada("dd/MMMM/yyyy",fechaDate);
	    
	    String []dayNames = (new DateFormatSymbols()).getWeekdays();
	    
	    // getWeekdays is indexed by the Calendar day constants, so DAY_OF_WEEK selects the name
	    // directly.
	    return (dayNames[fechaCalendar.get(Calendar.DAY_OF_WEEK)].toUpperCase() + 
	    		" " + strDate + " " + 
	    		getFechaHoraFormatada("HH:mm",fechaDate)).toUpperCase();
		
	}
	
	/**
	 * Uses the same short-text padding as getFechaHoraFormatadaToString but returns the parsed
	 * Date.
	 */
	public static Date getFechaHoraFormatada(String miFormato, String unaFecha) throws Exception
	{
		
		
		if  (unaFecha.length() < 19) unaFecha += ":00";
		
		sdf.applyPattern(miFormato);
		
		return sdf.parse(unaFecha);
		
	}
	public static String getFechaHoraToXML(String unaFecha) throws Exception
	{
		// getFechaHoraToParameter reverses this swap, which round-trips only when the original
		// text held no "--".
		return unaFecha.replaceAll(" ", "--");
	}
	public static String getFechaHoraToParameter(String unaFecha) throws Exception
	{
		return unaFecha.replaceAll("--", " ");
	}
	
	/**
	 * If either argument is null the time is 00:00:00; on a parse failure the stack trace is
	 * printed and null is returned.
	 */
	public static Date getHorasEntreFechasToDate(Date miFechaInicial, Date miFechaFinal){
		
        String miStrResult = "00:00:00";
	    
        if (miFechaInicial != null && miFechaFinal != null){
        	
        	Calendar miCalendario = Calendar.getInstance();
        	// This Date supplies only the minute field; the hours come from the division below.
        	miCalendario.setTime(new Date(miFechaFinal.getTime() - miFechaInicial.getTime()));
        	
        	// The long division drops partial hours before the Double wrap, so 5 h 59 min gives 5.
        	Double miCantidadHoras = new Double((miFechaFinal.getTime() - miFechaInicial.getTime())/(3600*1000) );
	        miStrResult = miCantidadHoras.intValue() + ":" + miCalendario.get(Calendar.MINUTE);
	       
	        // Pads a one-digit hour and then a one-digit minute: 5 h 7 min goes "5:7", "05:7",
	        // "05:07", then "05:07:00".
	        if (miStrResult.indexOf(":") < 2)
        		miStrResult = "0" + miStrResult;
	        
	        if (miStrResult.substring(miStrResult.indexOf(":")+1,miStrResult.length()).length() < 2)
        		miStrResult = miStrResult.substring(0, miStrResult.length() - 1).concat("0" + miStrResult.substring(miStrResult.length() - 1,miStrResult.length()));
	        
	        miStrResult = miStrResult.concat(":00");
	        
	        
        	
        }
	
        Date miResult = null;
        try {
			// The result is a Date on Constantes.FECHA_INICIO at the span's time; a default,
			// lenient SimpleDateFormat rolls 24 or more hours onto later days.
			miResult = new SimpleDateFormat(Constantes.FORMATO_DATE_TIME).parse(Constantes.FECHA_INICIO.concat(" " + miStrResult));
		} catch (java.text.ParseException e) {
			e.printStackTrace();
		}
        return miResult;

	}
	
	
	
	/**
	 * Adds the clock time of miFechaHoraDos to miFechaHoraUno; 10:30:00 plus 02:45:00 gives
	 * 13:15:00, rolling past midnight when needed.
	 */
	public static Date sumarDosHoras(Date miFechaHoraUno, Date miFechaHoraDos){
		Calendar miFecHorUno = Calendar.getInstance();
		miFecHorUno.setTime(miFechaHoraUno);
		Calendar miFecHorDos = Calendar.getInstance();
		miFecHorDos.setTime(miFechaHoraDos);
		
		miFecHorUno.add(Calendar.HOUR, miFecHorDos.get(Calendar.HOUR_OF_DAY));
		miFecHorUno.add(Calendar.MINUTE, miFecHorDos.get(Calendar.MINUTE));
		miFecHorUno.add(Calendar.SECOND, miFecHorDos.get(Calendar.SECOND));
		return miFecHorUno.getTime();
	}
	
	public static Date sumarTiempo(Date miFechaHora, Date miTiempo){
		
		// Adds miTiempo's epoch milliseconds, not its clock time as sumarDosHoras does.
		return new Date(miFechaHora.getTime() + miTiempo.getTime());
		
	}
	
	public static Date restarTiempo(Date miFechaHora, Date miTiempo){
		
		return new Date(miFechaHora.getTime() - miTiempo.getTime());
		
	}
	
	
	
	public static Date getFechaHoraLocal(Date miFechaHoraGMT){
		
		// Subtracts the default zone's offset, daylight saving included, taken for the current
		// moment rather than for miFechaHoraGMT; a zone at UTC-6 adds six hours.
		return new Date(-TimeZone.getDefault().getOffset(Calendar.getInstance(new Locale("ES","MX")).getTime().getTime()) + miFechaHoraGMT.getTime());
		
	}
	
	public static Date getFechaHoraLocalRaw(Date miFechaHoraGMT){
		
		// Uses the raw offset, which never includes daylight saving.
		return new Date(-TimeZone.getDefault().getRawOffset() + miFechaHoraGMT.getTime());
		
	}
	
	public static Date getFechaHoraGMT(Date miFechaHoraLocal){
		
		// Adds the current offset, which reverses getFechaHoraLocal; a zone at UTC-6 subtracts six
		// hours.
		return new Date(TimeZone.getDefault().getOffset(Calendar.getInstance(new Locale("ES","MX")).getTime().getTime()) + miFechaHoraLocal.getTime());
		
	}
	
	public static Date getFechaHoraGMTRaw(Date miFechaHoraLocal){
		
		return new Date(TimeZone.getDefault().getRawOffset() + miFechaHoraLocal.getTime());
		
	}
	
	public static Date sumarFechaMasDias(Date unaFecha,int unosDias)
	{
		Calendar calendario = Calendar.getInstance();
		calendario.setTime(unaFecha); 
		
		calendario.add(Calendar.DAY_OF_YEAR, unosDias); 
		return  calendario.getTime(); 
		
	}
	public static Date sumarFechaMasHoras(Date unaFecha,int unasHoras)
	{
		Calendar calendario = Calendar.getInstance();
		calendario.setTime(unaFecha); 
		
		calendario.add(Calendar.HOUR_OF_DAY, unasHoras); 
		return  calendario.getTime(); 
		
	}
	
	public static Date sumarFechaMasMinutos(Date unaFecha,int unosMins)
	{
		Calendar calendario = Calendar.getInstance();
		calendario.setTime(unaFecha); 
		
		calendario.add(Calendar.MINUTE, unosMins); 
		return  calendario.getTime(); 
		
	}
	
	public static Date sumarFechaMasSegndos(Date unaFecha,int unosSegs)
	{
		// Each call overwrites the shared calendario, and setTime must come first so that the add
		// starts from unaFecha.
		calendario.setTime(unaFecha); 
		
		calendario.add(Calendar.SECOND, unosSegs); 
		return  calendario.getTime(); 
		
	}
	
	
	public static String getFechaHoraFormatadaFormatoEspecial(String miFormato,Date unaFecha) throws Exception{
		
		SimpleDateFormat miFormatter = new SimpleDateFormat(miFormato,new Locale("ES","MX"));
		return miFormatter.format(unaFecha);
		
	}
	
	/**
	 * Counts each day of the year after the first as 24 more hours, so the second day at 03:05
	 * gives "27:05"; the year is ignored.
	 */
	public static String getTiempoStr(Date fecha){
  	  
  	  
  	  Calendar miCalendario = Calendar.getInstance();
  	  miCalendario.setTime(fecha);
  	  int diaAnio = miCalendario.get(Calendar.DAY_OF_YEAR);
  	  int horaDia = miCalendario.get(Calendar.HOUR_OF_DAY);
  	  int minHora = miCalendario.get(Calendar.MINUTE);
  	   
  	  if (diaAnio > 1)
  		  horaDia += ((diaAnio -1)* 24);
  	  
  	  
  	  return (horaDia < 10 ? "0":"" ) +
              horaDia + ":" + (minHora < 10 ? "0":"" )  + minHora;
  	  
    }
	
	public static long getTiempoEntreFechas(Date miFechaInicial,Date miFechaFinal){
		
		long misMilisegundos = 0;
	    
        if (miFechaInicial != null && miFechaFinal != null){
        
	        	// Negative when the final date is earlier; 0 when either date is null.
	        	misMilisegundos = miFechaFinal.getTime() - miFechaInicial.getTime();
        	
        }
        return misMilisegundos;
	}
	
	public static int getDiasEntreFechas(Date mifechaInicial, Date mifechaFinal){
 
    	
       long tiempoEntreFechas = getTiempoEntreFechas(mifechaInicial,mifechaFinal);
    	
       // Integer division truncates toward zero: 36 hours gives 1 and minus 36 hours gives -1.
       return new Long((tiempoEntreFechas)/(24*60*60*1000)).intValue();
       
	}

}
