/*
 * Holds the state of a taxi-meter trip in one process-wide object: the map and its drawn line, the
 * GPS position history, distance and time travelled, fare settings and amounts, and handles for
 * sharing, Twitter, the database, analytics and notifications. Callers get it through getInstance
 * and read or write its mostly public fields directly. Fares are stored at the normal rate through
 * the setters. The getTarifa accessors add the night surcharge when cobrarTarifaNocturna is on,
 * while the Normal accessors always return the stored value.
 */
package com.cyteto.coyoacan;

import android.app.NotificationManager;
import android.location.LocationManager;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.widget.ShareActionProvider;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

import twitter4j.Twitter;

@SuppressWarnings("deprecation")
public class CtrlPosicionamiento  {
	
	private static CtrlPosicionamiento INSTANCE= null;
	
	public ShareActionProvider mShareActionProvider;
	public GoogleMap myMap;
	public EasyTracker tracker;
	public String idSession = "";
	public long tiempoInicio = 0;
	public String pantallaOrigen = "";
	
	public Polyline line = null;
	List<int[]> posiciones = new ArrayList<int[]>();
	PolylineOptions poly = new PolylineOptions();
	public boolean activarGPS = true, activarTaximetro = false, precisionAlcanzada = false, isMapaBloqueado = true,
			cobrarTarifaNocturna = false;
	public PowerManager.WakeLock mWakeLock = null;
	public Double geoLat = 0d, geoLng = 0d, geoLatMsg = 0d, geoLngMsg = 0d,
			geoLatTw = 0d, geoLngTw = 0d,geoLatAnt = 0d, geoLngAnt = 0d;
	public double distanciaTotal = 0, distanciaParcial = 0;
	public long tiempoRecorrido = 0, tiempoTotal = 0; 
	public double totalPagar = 0d;
	public String[] values = null;
	
	//Almacena id de la colonia seleccionada
	public String coloniaSelecId = "";
	//Almacena la direccion completa para compartir
	public String direccionCompartir = "";
		
	// Proveedor de ubicacion GPS
	public  String provider = "";
	public  LocationManager locationManager = null;
	
	// Localidad o colonia seleccionada
	public String localidad = ""; 
	
	//TWITTER
	public  Twitter mTwitter = null;
	
	//BD
	public DB db = null;
	
	//Tarifas y otros cobros
	private double tarifaParcial = 0, tarifaInicial = 0; 
	public double cobroSegundos = 0, cobroDistancia = 0;
	private double tarifaBase = 0;
	public double longitudTramoInicial = 0, porcTarifaNocturna = 0, cantTarifaNocturna = 0, costoUnidad = 0;
	
	//Unidad de medida
	public String unidadMedida = Constantes.METRO;
	
	//Region del usuario
	public String region = Constantes.DEFAULT;
	
	// Perfil
	public String perfil = "";
	
	public String direccionCompleta = "";
	
	/**
	 * Creates the instance on the first call and returns that same object afterwards, so all
	 * callers share one set of fields.
	 */
	public static CtrlPosicionamiento getInstance() {
		if(INSTANCE==null)
			INSTANCE = new CtrlPosicionamiento();
		
		return INSTANCE;
	}
	
	/**
	 * Applies only the percentage surcharge: with porcTarifaNocturna 20, a partial fare of 2.0
	 * becomes 2.0 × 1.2 = 2.4. When the flag is off or the percentage is zero, the stored fare is
	 * returned as it is.
	 */
	public double getTarifaParcial() {
		
		if(this.cobrarTarifaNocturna && this.porcTarifaNocturna != 0d)
			return this.tarifaParcial * ((this.porcTarifaNocturna / 100d) + 1d);
		else
			return this.tarifaParcial;
	}
	
	public double getTarifaInicial() {
		// A non-zero percentage takes precedence over the fixed amount. For example, tarifaInicial
		// 10 with 20% gives 12, while a zero percentage with cantTarifaNocturna 5 gives 15.
		if(this.cobrarTarifaNocturna) {
			
			if(this.porcTarifaNocturna != 0)
				return this.tarifaInicial * ((this.porcTarifaNocturna / 100d) + 1d);
			else 
				return this.tarifaInicial + this.cantTarifaNocturna;
		}
		else
			return this.tarifaInicial;
	}
	
	public double getTarifaBase() {
		if(this.cobrarTarifaNocturna) {
			
			if(this.porcTarifaNocturna != 0d)
				return this.tarifaBase * ((this.porcTarifaNocturna / 100d) + 1d);
			else 
				return this.tarifaBase + this.cantTarifaNocturna;
		}
		else
			return this.tarifaBase;
	}
	
	public double getTarifaParcialNormal() {
		return this.tarifaParcial;
	}
	
	public double getTarifaInicialNormal() {
		return this.tarifaInicial;
	}
	
	public double getTarifaBaseNormal() {
		return this.tarifaBase;
	}
	
	public void setTarifaParcial(double tarifa) {
		this.tarifaParcial = tarifa;
	}
	
	public void setTarifaInicial(double tarifa) {
		this.tarifaInicial = tarifa;
	}
	
	public void setTarifaBase(double tarifa) {
		this.tarifaBase = tarifa;
	}
	
	public String getTiempoRecorrido() {
	
		String cadenaTiempo = "";
		
		try {
			// Treats tiempoTotal as seconds, so 3725 gives "01:02:05". Hours are not wrapped, so
			// 100 hours or more prints three digits. If formatting throws, the empty string is
			// returned.
			cadenaTiempo = String.format("%02d", tiempoTotal / 3600)+":"+String.format("%02d", (tiempoTotal / 60) % 60)+":"+String.format("%02d", tiempoTotal % 60);
		} catch ( Exception ex) {}
		
		return cadenaTiempo; 
	}

	// Util para la notificacion
	NotificationManager mNotificationManager  = null;
	NotificationCompat.Builder mBuilder = null;
	
}
