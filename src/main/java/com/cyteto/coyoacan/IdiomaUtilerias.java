/*
 * Looks up translated strings and formats and parses numbers. getTraduccion searches a custom
 * resource bundle, then a base bundle, and falls back to the key itself, so a missing text shows
 * its key rather than failing. The formatting helpers pin the US locale for plain numbers but use
 * the device default for currency and parsing, so their separators can differ on the same device.
 */
package com.cyteto.coyoacan;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**Clase para gestionar los idiomas y traducciones de la aplicacion**/

public class IdiomaUtilerias {
	private static ResourceBundle rbBase = null;
	private static ResourceBundle rbCustom = null;

	
	public static void cargarLocale()
	{
	}
	
    public static String getTraduccion(Class form, String atributo ) 
    {
    	if( atributo == null || form == null )
    		throw new IllegalArgumentException("Tienes que informar todos los parametros");
    	
    	String[] tmp = form.getCanonicalName().split("\\.");
		// Builds the key from the simple class name: a class com.cyteto.coyoacan.Foo with atributo
		// "titulo" gives "Foo.titulo". A class with no canonical name, such as an anonymous one,
		// makes getCanonicalName return null and this line throw.
		return getTraduccion( tmp[ tmp.length-1] + "." + atributo );
    }
    
    public static String getTraduccionPatron( String key )
    {
    	if( key == null )
    		throw new IllegalArgumentException("Tienes que passar uno parametro");
    	
    	return getTraduccion( "patron." + key );
    }

    public static String getTraduccion(String key) 
    {
    	if( key == null )
    		throw new IllegalArgumentException("Error");
    	
    	String traduccion;
    	
    	// A null rbCustom is sent through the same catch as a missing key, so both cases share the
    	// fallback path.
    	try{
    		// Sin archivo de traducciones cargado se usa el de respaldo
    		if( rbCustom == null )
    			throw new MissingResourceException(key, "ResourceBundle", key);
    		traduccion =  rbCustom.getString(key);
    	}
    	catch(MissingResourceException e1)
		{
    		traduccion = key;
    		if( rbBase != null )
    		{
    			try{
    				traduccion = rbBase.getString(key);
    			}
    			catch(MissingResourceException e2)
    			{
    				traduccion = key;
    			}
    		}
		}
    	
    	return traduccion;
    }

    
      public static String formatearNumero( Double d )
      {
    	  // Always US grouping and decimal separators with exactly two decimals: 1234.5 gives
    	  // "1,234.50".
    	  NumberFormat numberFormatter = NumberFormat.getNumberInstance( localeCorrecto() );
          
          numberFormatter.setMinimumFractionDigits(2);
          numberFormatter.setMaximumFractionDigits(2);
    	  
    	  String amountOut = numberFormatter.format(d);
    	  return amountOut;
      }
      
      public static String formateaSoloDec(double dblNum)
      {
    	  String cadena = String.valueOf(dblNum);
    	  
    	  int index = cadena.indexOf(".");
    	  // String.valueOf gives at least one decimal digit, so this pads a single digit to two:
    	  // 3.5 becomes "3.50" and 12.0 becomes "12.00", while 3.25 and scientific forms such as
    	  // "1.0E7" stay unchanged.
    	  if(index > 0)
    	  {
    	  if(index > (cadena.length() - 3))
    	  {
    		  if(cadena.startsWith(" "))
        		  cadena = cadena.substring(1) + "0";
        	  else
        		  cadena += "0";  
    	  }
    	  }
    	  return cadena;
      }
      
      public static String formatearNumeroCurrency( Double d )
      {
    	  // Uses the device locale, not localeCorrecto, so the currency symbol and separators
    	  // follow the device.
    	  NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance( Locale.getDefault() );
          
          currencyFormatter.setMinimumFractionDigits(2);
          currencyFormatter.setMaximumFractionDigits(2);
    	  
    	  String currencyOut = currencyFormatter.format(d);

          return currencyOut;
      }
      
      public static String formatearNumeroEntero( Double d )
      {      
          NumberFormat numberFormatter = NumberFormat.getNumberInstance( localeCorrecto() );
          
          numberFormatter.setMinimumFractionDigits(0);
          numberFormatter.setMaximumFractionDigits(0);
    	  
    	  String amountOut = numberFormatter.format(d);
          // The comma stripping works because localeCorrecto fixes ',' as the grouping separator:
          // 1234.6 rounds to "1,235" and becomes "1235".
          return validarNumeroString( amountOut );
      }
      
      public static double formatearNumeroString( String d )
      {
    	  double numero = 0;
    	  try
    	  {
    	  // Null, or text that parseDouble rejects such as "1,234", yields 0 instead of an error.
    	  numero = Double.parseDouble( d );
    	  }
    	  catch (Exception e)
    	  {	  
    	  }
          return numero;
      }
      
      public static String validarNumeroString( String d )
      {
    	 return d.replace( ",", "");
      }
      
      public static BigDecimal converteCurrecyBigDecimal( String valorCurrency )throws ParseException
      {
    	  NumberFormat fmt = NumberFormat.getCurrencyInstance( Locale.getDefault() );
    	  Number nbr = fmt.parse(valorCurrency);
    	  BigDecimal bd = new BigDecimal( nbr.doubleValue());
    	  // Rounds half-up to the format's fraction digits after going through double: in a US
    	  // default locale "$1,234.567" gives 1234.57.
    	  BigDecimal adjusted = bd.setScale( fmt.getMaximumFractionDigits(), BigDecimal.ROUND_HALF_UP); 
    	  return adjusted;
      }
      
      public static BigDecimal converteStringBigDecimal(String valor)throws ParseException
      {
    	  NumberFormat fmt = NumberFormat.getInstance( Locale.getDefault() );
    	  Number nbr = fmt.parse(valor);
    	  BigDecimal bd = new BigDecimal( nbr.doubleValue());
    	  // A plain number format allows at most three fraction digits, so in a US locale
    	  // "1,234.5678" gives 1234.568.
    	  BigDecimal adjusted = bd.setScale( fmt.getMaximumFractionDigits(), BigDecimal.ROUND_HALF_UP); 
    	  return adjusted;
      }
      
      private static Locale localeCorrecto()
      {
    		  return Locale.US;
      }
}
