/*
 * Drives the map screen of a taximeter: it binds to ServicioTaximetro, loads fare settings from
 * the database into the shared CtrlPosicionamiento instance cp, and once a second, through a
 * shared Timer, checks the GPS, refreshes the fare rows and redraws the map from the service's
 * latest location. A location handler accepts fixes no worse than 20 metres, moves the camera,
 * extends the red route polyline, adds haversine distances between microdegree positions and
 * charges the partial fare when a distance or time step is reached, with a separate rule for the
 * Korea regions. Fixes also start a background Geocoder lookup whose result rewrites the address
 * and distance rows of the list and the share intent. All trip state lives in cp, so it outlives
 * this fragment's views. The database must be open and the constants loaded before the timer
 * starts, and the service reference is usable only after onServiceConnected has run.
 */
package com.cyteto.coyoacan;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Sensor;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.loopj.android.image.SmartImageView;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class ActividadMapas extends Fragment {
	
	/**
	 * Singleton holding every piece of trip state (map, distances, fares, coordinates, DB,
	 * tracker), shared with the rest of the app; this fragment only reads and mutates it.
	 */
	CtrlPosicionamiento cp = CtrlPosicionamiento.getInstance();

	private Polyline line = null;
	/**
	 * Set once the GPS-disabled dialog has been shown, so the one-second tick does not open a new
	 * dialog each time; cleared only when the GPS provider is seen enabled again.
	 */
	private boolean msgConfigGpsActivo = false;
	/**
	 * Built lazily in cargarDireccionRapida and reused afterwards.
	 */
	private Criteria criteriaInic = null;
	private ListView listview = null;
	/**
	 * Holds the text rows of the trip list; with the meter active the rows are kept in the order
	 * time, cost, distance, address, and the update methods below rely on those positions.
	 */
	private DatosViajeAdapter mAdapter;
	private TextView txtCargandoDatos = null;
	/**
	 * Last formatted fare, rebuilt from cp.totalPagar before each display.
	 */
	private String strPrecio = "";
	private AdView adView;
	/**
	 * Last GPS dialog created, kept so onPause can dismiss it.
	 */
	private AlertDialog alert;
	private CheckBox chkBloquearMapa = null;
	private ConnectionDetector cd = null;
	/**
	 * True between onServiceConnected and either onServiceDisconnected or matarServicio; guards
	 * unbindService.
	 */
	private boolean mBounded;
    /**
     * Stays null until the binder callback arrives, which happens after onStart returns; the timer
     * tick checks it before use.
     */
    private ServicioTaximetro mServer;
    /**
     * Static, so one timer thread is shared by every instance of this fragment; each view
     * registers its own TimerTask and cancels it in onDestroyView.
     */
    private static Timer timer = new Timer();   
    private TimerTask tarea = null;
	
	@Override 
	public void onStart() { 
	    super.onStart();
	    // BIND_AUTO_CREATE makes the system create the service if it is not running; the binding
	    // result arrives later through mConnection.
	    Intent mIntent = new Intent(getActivity(), ServicioTaximetro.class);
	    getActivity().bindService(mIntent, mConnection, Context.BIND_AUTO_CREATE);


	}
	
    /**
     * Receives the local binder of ServicioTaximetro; the cast only works because the service runs
     * in the same process and returns its LocalBinder.
     */
    ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceDisconnected(ComponentName name) {
            // Called when the service process dies unexpectedly, not on a normal unbind, so
            // mServer must be cleared here to stop the tick from using a dead reference.
            mBounded = false;
            mServer = null;
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            mBounded = true;
            ServicioTaximetro.LocalBinder mLocalBinder = (ServicioTaximetro.LocalBinder)service;
            mServer = mLocalBinder.getService();
        }
    };	
	
	
	@Override
	public void onStop() {
		super.onStop();
	}

    @SuppressWarnings("unchecked")
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);  
        BugSenseHandler.initAndStartSession(getActivity(), "YOUR_BUGSENSE_API_KEY");
        // The view is inflated before the DB and view setup because inicializarVista looks up its
        // children.
        View rootView = inflater.inflate(R.layout.layout_mapas, container, false);
        
        // Create an ad.
        adView = (AdView)rootView.findViewById(R.id.adView);

        // Initiate a generic request to load it with an ad
        AdRequest adRequest = new AdRequest.Builder().build();
        
        adView.loadAd(adRequest);
        // The DB is opened and constants such as cp.unidadMedida and cp.cobroSegundos are loaded
        // before the timer starts, because the first tick runs immediately and formats values with
        // them.
        inicializarBD();
		inicializarVista(rootView);
	    
	    //1000 milisegundos; onDestroyView cancela la tarea de esta vista
	    tarea = new mainTask();
	    // Delay 0 means the first tick can run as soon as the timer thread picks it up; the
	    // adapter already exists at this point, which actualizarPantallaInfoPago requires.
	    timer.scheduleAtFixedRate(tarea, 0, 1000);
        
        return rootView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Only this view's task is cancelled; the static timer itself keeps running for later
		// views.
		tarea.cancel();
	}
    
    private class mainTask extends TimerTask
    {
        public void run() 
        {
            toDoTask();
        }
    }
    
    private void toDoTask()
    {
    	// The map, the adapter and dialogs must be touched on the UI thread, so the whole tick is
    	// posted there instead of running on the timer thread.
    	ActividadMapas.this.getActivity().runOnUiThread(new Runnable(){
            public void run(){
	            
    			verificarGPSActivo();
    			
    			// Fare rows are rewritten only while the meter is active; otherwise the list shows
    			// just distance and address.
    			if (cp.activarTaximetro){
    				actualizarPantallaInfoPago();
    			}
	            
           		// mServer is null until the service binding completes, so the first ticks after
           		// onStart skip the map update.
           		if (mServer != null){
	            	actualizarInfoMapa();
	            }
            }});

    }
    
    
    /**
     * Time-based charging for the Korea regions: each call counts one second, but a partial fare
     * is charged only once the total distance has reached cp.longitudTramoInicial. Example: with
     * cobroSegundos 60 and the initial segment already covered, the 60th call adds
     * getTarifaParcial() to totalPagar and resets both the partial distance and the elapsed
     * counter.
     */
    protected void iniciarTaximetroKorea()
    {
		//AGREGA UN SEGUNDO MAS AL UNO ACTUAL
		cp.tiempoRecorrido = cp.tiempoRecorrido + 1;
		cp.tiempoTotal = cp.tiempoTotal + 1;
		
		// Before the initial segment is covered the elapsed counter keeps growing without
		// charging, so the first charge after crossing the segment can come on the very next call.
		if (cp.longitudTramoInicial <= cp.distanciaTotal)
		{
			//SI EL TIEMPO RECORRIDO ES IGUAL O MAYOR AL TIEMPO CONFIGURADO PARA RESETEAR LA GENERACION DE ENTREGAR UN TOTAL PARCIAL
			if ( (cp.tiempoRecorrido >= cp.cobroSegundos) && (cp.cobroSegundos != 0) )
			{
				cp.totalPagar = cp.totalPagar + cp.getTarifaParcial();
				cp.distanciaParcial = 0;
				cp.tiempoRecorrido = 0;
			}
		}
		// Refreshes the time and cost rows after each counted second.
		actualizarPantallaInfoPago(); 
		
	}
	
	private void actualizarPantallaInfoPago()
	{
		
		 //$$$ COSTO ACTUAL Y TIEMPO
		strPrecio = IdiomaUtilerias.formatearNumero(cp.totalPagar);
		
		//ACTUALIZA EL COSTO ACTUAL DE LA CARRERA
		String strAnterior = null;

		try
		{
			// Nothing is replaced while the list is empty; the first geocoder result builds the
			// rows in reloadDireccion.
			if (mAdapter.getCount() > 0)
			{
				if (cp.activarTaximetro)
				{
					if (mAdapter.getItem(mAdapter.getCount() - 1) != null)
					{
						// Removes the first two rows (time and cost); inserting cost then time at
						// index 0 leaves time at 0 and cost at 1, restoring the row order.
						strAnterior = mAdapter.getItem(0);
						mAdapter.remove(strAnterior);
						
						strAnterior = mAdapter.getItem(0);
						mAdapter.remove(strAnterior);
						
						mAdapter.insert(getText(R.string.txtCostoActual2) + ": $" + strPrecio, 0);
						mAdapter.insert(getText(R.string.txtTiempo) + ": " + cp.getTiempoRecorrido(), 0);
					} 
				}
			} 
		}
		catch (Exception ex)
		{
			// Any failure, such as fewer than two rows in the list, is reported as a tracking
			// event carrying the exception's cause instead of stopping the tick.
			cp.tracker.send(MapBuilder.createEvent(Constantes.EVT_MAPA, Constantes.EX_TRACKING, "ActividadMapas.actualizarPantallaInfoPago::" + ex.getCause(), null).
			        build());
		}
	}
    
    /**
     * Time-based charging for the other regions, with no initial-segment condition. Example: with
     * cobroSegundos 30, the 30th consecutive call adds one partial fare and resets tiempoRecorrido
     * and distanciaParcial to 0; a distance charge in between also resets the counter and restarts
     * the 30 seconds.
     */
    protected void iniciarTaximetroDefault()
	{
		//AGREGA UN SEGUNDO MAS AL UNO ACTUAL
		cp.tiempoRecorrido = cp.tiempoRecorrido + 1;
		cp.tiempoTotal = cp.tiempoTotal + 1;
		
		//SI EL TIEMPO RECORRIDO ES IGUAL O MAYOR AL TIEMPO CONFIGURADO PARA RESETEAR LA GENERACION DE ENTREGAR UN TOTAL PARCIAL
		if ( (cp.tiempoRecorrido >= cp.cobroSegundos) && (cp.cobroSegundos != 0) )
		{
			cp.totalPagar = cp.totalPagar + cp.getTarifaParcial();
			cp.distanciaParcial = 0;
			cp.tiempoRecorrido = 0;
		}
		
		actualizarPantallaInfoPago();
	}
	
	/**
	 * Called every tick; shows the settings dialog at most once per period in which the GPS
	 * provider stays disabled.
	 */
	protected void verificarGPSActivo()
	{
		//VERIFICA SI EL GPS ESTA ACTIVADO
		if (cp.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) == false)
		{
			if (msgConfigGpsActivo == false)
			{
				msgConfigGpsActivo = true;
				
				try
				{
					// Failures while building or showing the dialog are logged through the tracker
					// so the tick keeps running.
					showGPSDisabledAlertToUser();
				}
				catch (Exception ex)
				{
					cp.tracker.send(MapBuilder.createEvent(Constantes.EVT_MAPA, Constantes.EX_TRACKING, "ActividadMapas.verificarGPSActivo::" + ex.getCause(), null).
					        build());
				}
			}
		}
		else
			msgConfigGpsActivo = false;
	}
	
	/**
	 * Configures the map and recentres it on the last known position; run from onResume after
	 * cp.myMap has been taken from the child fragment.
	 */
	private void inicializarFuncinesLocalizacion()
	{
		// cp.myMap can be null when the map is not available yet, so map settings and the camera
		// move are skipped in that case.
		if (cp.myMap != null)
		{
			//HABILITA EL BOTON DE MI UBICACION O MY LOCATION
			cp.myMap.setMyLocationEnabled(true);

			cp.myMap.setTrafficEnabled(true);
			cp.myMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		}
		
	    // The LocationManager is created once and reused through cp.
	    if(cp.locationManager == null)
	    	cp.locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

	    // A blank provider name falls back to GPS; a provider chosen elsewhere is kept.
	    if(cp.provider.trim().equals(""))
	    	cp.provider = LocationManager.GPS_PROVIDER;
	    
	    Location locationRapida = cp.locationManager.getLastKnownLocation(cp.provider);
		
		if ( (cp.myMap != null) && (locationRapida != null) )
		{
			// Zoom level 15 is used only for this initial recentring; later updates keep the
			// user's zoom.
			cp.myMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
			        new LatLng(locationRapida.getLatitude(), 
			                 locationRapida.getLongitude()), 15));
		}
		// Also pushes the last known fix of the best enabled provider through
		// updateWithNewLocation, so the address appears without waiting for a new fix.
		cargarDireccionRapida();
		
	}
    
    private void inicializarVista(View rootView)
    {
    	// Used before each geocoder lookup to check for a network connection.
    	cd = new ConnectionDetector(getActivity());
    	listview = (ListView)rootView.findViewById(R.id.listDatosUbicacion);
    	txtCargandoDatos = (TextView)rootView.findViewById(R.id.empty);
    	
		FragmentManager fm = getChildFragmentManager();
		// The child fragment manager keeps the map fragment across view recreation, so a new one
		// is created only when none is found.
		SupportMapFragment fragment = (SupportMapFragment) fm.findFragmentById(R.id.map);
		
		if (fragment == null){
			fragment = SupportMapFragment.newInstance();
			
			// The commit is asynchronous; onResume looks the fragment up again by id to get the
			// map.
			fm.beginTransaction().replace(R.id.map, fragment).commit();
		}  
		
		mAdapter = new DatosViajeAdapter(getActivity());
		listview.setAdapter(mAdapter);
		
		chkBloquearMapa = (CheckBox)rootView.findViewById(R.id.chkBloquearMapa);
		
		//CREAMOS LA INSTANCIA PARA TWITTER
		cp.mTwitter = UtileriasTweeter.getTwitterInstance(getActivity());
		
		// Restores the checkbox from cp, so the choice survives view recreation.
		chkBloquearMapa.setChecked(cp.isMapaBloqueado);
	    
		chkBloquearMapa.setOnClickListener(new View.OnClickListener() { 
	  
			public void onClick(View v) { 
			  		//Is the view now checked?  
			    	boolean checked = ((CheckBox) v).isChecked(); 
			    	
			    	// The checkbox state is copied into cp.isMapaBloqueado, which the location
			    	// updates read to decide whether to recentre the camera.
			    	if (checked)
			    		cp.isMapaBloqueado = true;
			    	else
			    		cp.isMapaBloqueado = false;
					
			}  
		});

	}
    
    private void inicializarBD()
    {
    	// The DB wrapper is created once and shared through cp; onDestroy and the exit dialog
    	// close it.
    	if (cp.db == null)
    	{
    		cp.db = new DB(getActivity());
    	}
    	
	   //ABRIMOS UNA SOLA VEZ LA CONEXION A LA BD
	   try
		{
			// The connection is reopened when a previous onDestroy closed it, for example after a
			// rotation.
			if (!cp.db.isOpen())
				cp.db.open();
			
			cargarConstantes();

		}
		catch (SQLException e)
		{
			// The exception's cause is sent to the tracker; cargarConstantes is skipped in that
			// case and cp keeps its previous values.
			cp.tracker.send(MapBuilder.createEvent(Constantes.EVT_MAPA, Constantes.EX_TRACKING, "ActividadMapas.inicializarBD::" + e.getCause(), null).
	        build());
		}
    }
    
    /**
     * Uses a separate best-provider lookup with fine accuracy, ignoring cp.provider, to get a fast
     * first address.
     */
    private void cargarDireccionRapida()
    {
    	try
    	{    	
			if (criteriaInic == null)
			{
				criteriaInic = new Criteria();
				// Fine accuracy without altitude or bearing, cost allowed, so any enabled provider
				// that can give a precise position qualifies.
				criteriaInic.setAccuracy(Criteria.ACCURACY_FINE);
				criteriaInic.setAltitudeRequired(false);
				criteriaInic.setBearingRequired(false);
				criteriaInic.setCostAllowed(true);
			}
	
	        LocationManager locationManager = 
	            (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
	        // The second argument true restricts the choice to enabled providers.
	        String provider = locationManager.getBestProvider(criteriaInic, true);
	        Location location = locationManager.getLastKnownLocation(provider);
	 
	        // A null location is accepted; updateWithNewLocation ignores it.
	        updateWithNewLocation(location);
    	}
    	catch (Exception ex)
    	{
    		// Any exception from the provider lookup is logged through the tracker so the screen
    		// still loads.
    		cp.tracker.send(MapBuilder.createEvent(Constantes.EVT_MAPA, Constantes.EX_TRACKING, "ActividadMapas.cargarDireccionRapida::" + ex.getCause(), null).
			        build());
    	}
    }
    
    
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	@Override
    public void onPause() {
        super.onPause();
        
        // Dismisses the GPS dialog so it does not remain open while the fragment is paused;
        // msgConfigGpsActivo stays set, so it is not shown again until the GPS has been turned on
        // and off.
        if (alert != null)
        {
        	alert.dismiss();
        }
    }
	
    @Override
    public void onResume() {
         super.onResume();
         // Marks the moment the screen became visible and records it as the origin screen in cp.
         cp.tiempoInicio = Calendar.getInstance().getTimeInMillis();
         
         cp.pantallaOrigen = Constantes.EVT_MAPA;
         
         SupportMapFragment fragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
         // The map is fetched on every resume because the fragment's map may have been recreated;
         // getMap() can return null, which the map methods check for.
         cp.myMap = fragment.getMap();
         
         inicializarFuncinesLocalizacion();
    }
    
	/**************************************** MENSAJE - GPS ACTIVO **********************************************************/
	/** Muestra un mensaje preguntando si desea activar el GPS */
	private void showGPSDisabledAlertToUser(){
	    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
	    // Not cancelable by touching outside, so the user must pick one of the two buttons.
	    alertDialogBuilder.setMessage(getString(R.string.mensajeGPSDesactivado))
	    .setCancelable(false)
	    .setPositiveButton(getString(R.string.txtIrOpciones),new DialogInterface.OnClickListener(){
	        public void onClick(DialogInterface dialog, int id){
	            // Opens the system location settings screen so the user can enable the GPS.
	            Intent callGPSSettingIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	            startActivity(callGPSSettingIntent);
	            dialog.dismiss();
	        }
	    });
	    alertDialogBuilder.setNegativeButton(getString(R.string.txtCancelar), new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int id){
	            dialog.cancel();
	        }
	    });
	    // Kept in the alert field so onPause can dismiss it.
	    alert = alertDialogBuilder.create();
	    alert.show();
	}   
	
	/** Carga todas las constantes de la BD */
	private void cargarConstantes()
	{
		// Each constant lives in its own row of table constantes; column 3 holds the value and
		// only the first matching row is read. A missing row leaves the cp field unchanged.
		List<String[]> lista = cp.db.select("select * from constantes where nombconstante = 'UNIDAD_MEDIDA'");
		
		// An empty or null unit falls back to the device locale: UK, Canada and US use miles,
		// every other locale metres.
		if (lista.size() > 0)
		{
			//SI NO ESTA CONFIGURADA LA UNIDAD DE MEDIDA ENTONCES, VERIFICAMOS CUAL ES EL IDIOMA DEL TELEFONO
			if ( (lista.get(0)[3] == null) || (lista.get(0)[3].equals("")) )
			{
				//OBTENEMOS EL LOCALE DEL TMOVIL
				Locale localeActual = Locale.getDefault();
				
				//SI EL IDIOMA ES INGLES, ENTONCES LA UNIDAD DE MEDIDA QUE SE UTILIZARA SERA MILLAS
				if ( (localeActual.equals(Locale.UK)) || (localeActual.equals(Locale.CANADA)) ||  (localeActual.equals(Locale.US)) )
					cp.unidadMedida = Constantes.MILLA;
				else
					cp.unidadMedida = Constantes.METRO;
			}
			else
			{
				// Any stored value other than Constantes.METRO selects miles.
				if (lista.get(0)[3].equals(Constantes.METRO))
					cp.unidadMedida = Constantes.METRO;
				else
					cp.unidadMedida = Constantes.MILLA;
			}
		}
		
		
		//REGION
		lista = cp.db.select("select * from constantes where nombconstante = 'REGION'");
		if (lista.size() > 0)
		{
			// Region and profile are only overwritten when a non-empty value is stored, so cp
			// keeps its current value otherwise.
			if ( (lista.get(0)[3] != null) && (!lista.get(0)[3].equals("")) )
			{
				cp.region = lista.get(0)[3];
			}
		}
		
		//PERFIL
		lista = cp.db.select("select * from constantes where nombconstante = 'PERFIL'");
		if (lista.size() > 0)
		{
			if ( (lista.get(0)[3] != null) && (!lista.get(0)[3].equals("")) )
			{
				cp.perfil = lista.get(0)[3];
			}
		}
		
		//COBRO_DISTANCIA
		lista = cp.db.select("select * from constantes where nombconstante = 'COBRO_DISTANCIA'");
		if (lista.size() > 0)
		{
			// For every numeric constant an empty or null value becomes 0; a cobroDistancia of 0
			// makes cobrarDistanciaParcial charge on every accurate fix, and a cobroSegundos of 0
			// turns time charging off.
			if ( (lista.get(0)[3] == null) || (lista.get(0)[3].equals("")) )
				cp.cobroDistancia = 0;
			else
				cp.cobroDistancia = IdiomaUtilerias.formatearNumeroString(lista.get(0)[3]);
		}
		
		//COBRO_SEGUNDOS
		lista = cp.db.select("select * from constantes where nombconstante = 'COBRO_SEGUNDOS'");
		if (lista.size() > 0)
		{
			if ( (lista.get(0)[3] == null) || (lista.get(0)[3].equals("")) )
				cp.cobroSegundos = 0;
			else
				cp.cobroSegundos = IdiomaUtilerias.formatearNumeroString(lista.get(0)[3]);
		}
		
		//TARIFA_PARCIAL
		lista = cp.db.select("select * from constantes where nombconstante = 'TARIFA_PARCIAL'");
		if (lista.size() > 0)
		{
			if ( (lista.get(0)[3] == null) || (lista.get(0)[3].equals("")) )
				cp.setTarifaParcial(0);
			else
				cp.setTarifaParcial(IdiomaUtilerias.formatearNumeroString(lista.get(0)[3]));
		}
		
		//TARIFA_INICIAL
		lista = cp.db.select("select * from constantes where nombconstante = 'TARIFA_INICIAL'");
		if (lista.size() > 0)
		{
			if ( (lista.get(0)[3] == null) || (lista.get(0)[3].equals("")) )
				cp.setTarifaInicial(0);
			else
				cp.setTarifaInicial(IdiomaUtilerias.formatearNumeroString(lista.get(0)[3]));
		}
		
		//TARIFA_NOCTURNA
		lista = cp.db.select("select * from constantes where nombconstante = 'TARIFA_NOCTURNA'");
		if (lista.size() > 0)
		{
			if ( (lista.get(0)[3] == null) || (lista.get(0)[3].equals("")) )
				cp.porcTarifaNocturna = 0;
			else
				cp.porcTarifaNocturna = IdiomaUtilerias.formatearNumeroString(lista.get(0)[3]);
		}
		
		//TARIFA_NOCTURNA_DINERO
		lista = cp.db.select("select * from constantes where nombconstante = 'TARIFA_NOCTURNA_DINERO'");
		if (lista.size() > 0)
		{
			if ( (lista.get(0)[3] == null) || (lista.get(0)[3].equals("")) )
				cp.cantTarifaNocturna = 0;
			else
				cp.cantTarifaNocturna = IdiomaUtilerias.formatearNumeroString(lista.get(0)[3]);
		}
		
		//COSTO_UNIDAD
		lista = cp.db.select("select * from constantes where nombconstante = 'COSTO_UNIDAD'");
		if (lista.size() > 0)
		{
			if ( (lista.get(0)[3] == null) || (lista.get(0)[3].equals("")) )
				cp.costoUnidad = 0;
			else
				cp.costoUnidad = IdiomaUtilerias.formatearNumeroString(lista.get(0)[3]);
		}
		
		//TARIFA_BASE
		lista = cp.db.select("select * from constantes where nombconstante = 'TARIFA_BASE'");
		if (lista.size() > 0)
		{
			// Tariffs set through setters are stored by cp; the rest are plain fields.
			if ( (lista.get(0)[3] == null) || (lista.get(0)[3].equals("")) )
				cp.setTarifaBase(0);
			else
				cp.setTarifaBase(IdiomaUtilerias.formatearNumeroString(lista.get(0)[3]));
		}
		
		//LONGITUD_TRAMO_INICIAL
		lista = cp.db.select("select * from constantes where nombconstante = 'LONGITUD_TRAMO_INICIAL'");
		// The initial segment length is in the same unit as distanciaTotal (metres or miles) and
		// only matters for the Korea regions.
		if (lista.size() > 0)
		{
			if ( (lista.get(0)[3] == null) || (lista.get(0)[3].equals("")) )
				cp.longitudTramoInicial = 0;
			else
				cp.longitudTramoInicial = IdiomaUtilerias.formatearNumeroString(lista.get(0)[3]);
		}
	}
    
	
	/** Actualiza los datos con la nueva ubicacion */
	private void updateWithNewLocation(Location location) {
		// Main fix handler, reached here through cargarDireccionRapida; fixes less precise than 20
		// metres only refresh the address and never touch distance, route or fare.
		if (location != null)
		{
 
			//SE NECESITA LA EXACTITUD
			if (location.getAccuracy() <= 20.0F)
			{
 
				// cp.myMap may be null before onResume finds the map, so the camera and route are
				// skipped in that case.
				if (cp.myMap != null)
				{
					
					//SE AGREGA ESTA LINEA PARA QUE NO SE ACTUALIZE EL MAPA SI EL USUARIO DESEA QUE EL ZOOM
					//SE QUEDE EN ACTUAL
					if (cp.isMapaBloqueado)
						cp.myMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
					
					//MANDA A REFRESCAR EL MAPA CON LA RUTA A SEGUIR
					if (cp.activarTaximetro)
					{
						 // The previous polyline is removed and a new one drawn from the growing
						 // cp.poly options, so the map shows a single line for the whole route.
						 if(cp.line !=null){
			                 cp.line.remove();
			             }
						 
						cp.poly.add(new LatLng(location.getLatitude(), location.getLongitude()));
						
						cp.line = cp.myMap.addPolyline(cp.poly.width(5).color(Color.RED));
					}
				}
				
				cp.geoLatMsg = location.getLatitude();
				cp.geoLngMsg = location.getLongitude();
				// Positions are also kept in microdegrees, e.g. 19.4326 degrees becomes
				// 19432600.0, because getDistance takes integer coordinates.
				cp.geoLat = location.getLatitude() * 1E6;
				cp.geoLng = location.getLongitude() * 1E6;
				
				double lat = location.getLatitude();
				double lng = location.getLongitude();
				
				// Separate copies in degrees, read by other screens.
				cp.geoLatTw = lat;
				cp.geoLngTw = lng;
				
				// The geocoder lookup needs the network; if no ConnectionDetector exists yet, the
				// lookup is attempted anyway.
				if (cd == null || cd.isConnectingToInternet())
				{
	            	//INVOCA LA CARGA DE LA DIRECCION
	            	reloadDireccion(lat, lng);
				}
				
				if (cp.activarTaximetro)
				{
					//SE UTILIZA PARA GUARDAR LA POSICION ACTUAL ANTES DE REALIZAR EL CALCULO
					int[] posActual = new int[2];
					// Truncated to int microdegrees, about 0.1 m of precision, and appended to
					// cp.posiciones as the route history.
					posActual[0] = cp.geoLat.intValue();
					posActual[1] = cp.geoLng.intValue();
					
					cp.posiciones.add(posActual);
					
					// On the first fix of a trip the previous position is 0, so nothing is added;
					// that fix only seeds geoLatAnt and geoLngAnt at the end of this method.
					if ((cp.geoLatAnt != 0) && (cp.geoLngAnt != 0))
					{
						//REALIZA LA SUMA DE LA DISTANCIA 
						cp.distanciaTotal = cp.distanciaTotal + (ActividadMapas.getDistance(cp.geoLatAnt.intValue(), cp.geoLngAnt.intValue(), cp.geoLat.intValue(), cp.geoLng.intValue(), cp.unidadMedida));
						
						// Outside the Korea regions every step adds to the partial distance; in
						// the Korea regions only steps taken once distanciaTotal has reached
						// longitudTramoInicial count. Example: with a segment of 2000 m and a step
						// of 60 m taking the total from 1950 to 2010, the full 60 m is added to
						// the partial distance.
						if (! (cp.region.equals(Constantes.KOREA)) && !(cp.region.equals(Constantes.DEFAULT_KOREA)))
						{
							//REALIZA LA SUMA DE LA DISTANCIA PARCIAL
							cp.distanciaParcial = cp.distanciaParcial + (ActividadMapas.getDistance(cp.geoLatAnt.intValue(), cp.geoLngAnt.intValue(), cp.geoLat.intValue(), cp.geoLng.intValue(), cp.unidadMedida));
						}
						else if (cp.longitudTramoInicial <= cp.distanciaTotal)
						{
							//REALIZA LA SUMA DE LA DISTANCIA PARCIAL
							cp.distanciaParcial = cp.distanciaParcial + (ActividadMapas.getDistance(cp.geoLatAnt.intValue(), cp.geoLngAnt.intValue(), cp.geoLat.intValue(), cp.geoLng.intValue(), cp.unidadMedida));
						}
					}
					
					// The charge check runs after every accurate fix while the meter is active,
					// even on the first one.
					if (! (cp.region.equals(Constantes.KOREA)) && !(cp.region.equals(Constantes.DEFAULT_KOREA)))
					{
						//SI SE ALCANZA LA DISTANCIA ASIGNADA PARA COBRAR POR VIAJE DE VALOR PARCIAL
						cobrarDistanciaParcial();
					}
					else
					{
						cobrarDistanciaParcialKorea();
					}
				}
				
				if (location != null)
				{
					// Updated on every accurate fix, even with the meter off, so the first step
					// after starting the meter is measured from the latest position.
					cp.geoLatAnt = location.getLatitude() * 1E6;
					cp.geoLngAnt = location.getLongitude() * 1E6;
				}
				
			}
			else{
				if (cd == null || cd.isConnectingToInternet())
				{
					double lat = location.getLatitude();
					double lng = location.getLongitude();
					//INVOCA LA CARGA DE LA DIRECCION
	            	reloadDireccion(lat, lng);
				}
			}
		}
		
	}
	
	/** Cobra la distancia recorrida si alcanza o supera el limite para realizar el cobro */
	private void cobrarDistanciaParcial()
	{
		// A charge resets the partial distance to 0, discarding any excess. Example:
		// cobroDistancia 250 and distanciaParcial 260 add one partial fare and drop the extra 10;
		// the elapsed-time counter is reset too.
		if (cp.distanciaParcial >= cp.cobroDistancia)
		{
			cp.totalPagar = cp.totalPagar + cp.getTarifaParcial();
			cp.distanciaParcial = 0;
			cp.tiempoRecorrido = 0;
		}
	}
	
	
	/** Cobra la distancia recorrida si alcanza o supera el limite para realizar el cobro */
	private void cobrarDistanciaParcialKorea()
	{
		// Same as cobrarDistanciaParcial, but no charge is made until the total distance has
		// covered the initial segment.
		if (cp.longitudTramoInicial <= cp.distanciaTotal)
		{
			if (cp.distanciaParcial >= cp.cobroDistancia)
			{
				cp.totalPagar = cp.totalPagar + cp.getTarifaParcial();
				cp.distanciaParcial = 0;
				cp.tiempoRecorrido = 0;
			}
		}
	}
	


	/** Calcula la distancia entre dos coordenadas (formula de haversine) */
	public static double getDistance(final int lat_a, final int lng_a,
			final int lat_b, final int lon_b, String unidadMedida) {

		// Selects the radius of a sphere representing the Earth, so the result comes out in the
		// unit that cp.unidadMedida names.
		double radius;
		
		// Anything other than Constantes.METRO gives a distance in miles.
		if (unidadMedida.equals(Constantes.METRO))
			radius = 6371000.0;
		else
			radius = 3958.75;
		
		// Converts microdegrees back to degrees, e.g. 19432600 becomes 19.4326.
		double lat1 = lat_a / 1E6;
		double lat2 = lat_b / 1E6;
		double lon1 = lng_a / 1E6;
		double lon2 = lon_b / 1E6;

		double dlat = Math.toRadians(lat2 - lat1);

		double dlon = Math.toRadians(lon2 - lon1);

		// Haversine term; for two points one degree of latitude apart on the same meridian, a is
		// sin²(0.0087266) ≈ 7.615e-5.
		double a = Math.sin(dlat / 2D) * Math.sin(dlat / 2D)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
				* Math.sin(dlon / 2D) * Math.sin(dlon / 2D);

		// For that example c ≈ 0.017453 radians, giving about 111195 metres or 69.1 miles.
		double c = 2D * Math.asin(Math.sqrt(a));

		return radius * c;
	}

	
	
	/**************************************** LIFE CYCLE **********************************************************/
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putAll(outState);
	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
		
		// The shared DB is closed on every destroy, including a rotation; inicializarBD reopens it
		// when the view is recreated.
		if (cp.db != null) 
		{
			cp.db.close();
		}
		
		if (adView != null) {
			  adView.removeAllViews();
			  adView.destroy();
			}
		
		// The service is unbound and stopped before the process may be terminated below.
		matarServicio();
		// A configuration change, such as rotating the device, recreates the activity and the trip
		// goes on; any other destroy ends the whole process.
		if (!getActivity().isChangingConfigurations()) {
			getActivity().finish();
			System.exit(0);
		}
	}
	
	/**
	 * Looks up the address of the given position on a background thread and then rewrites the
	 * address and distance rows on the UI thread.
	 */
	private void reloadDireccion(Double lat, Double lng)
	{
	      AsyncTask<Double, Void, String> task = new AsyncTask<Double, Void, String>() 
	      { 
	    	  @Override
	    	  protected String doInBackground(Double... params) 
	          {
	        	final String dir;
	    		String result="";
		 	    try
		 	    {  
		 	    	double lat = params[0];
		 	    	double lng = params[1];
		 	    	
		 	    	//Llamamos a Geocoder
		 	    	Geocoder geoCoder = new Geocoder(getActivity(), Locale.getDefault());
		 	        // At most one address is requested; the Geocoder call blocks, which is why it
		 	        // runs in doInBackground.
		 	        List<Address> addresses = geoCoder.getFromLocation(lat, lng, 1);
		 	        
		 	        StringBuilder direc = new StringBuilder();
		 	    	 
	    	        if (addresses.size()>0)
	    	        {
	    	            Address address = addresses.get(0);
	    	            
	    	            //OBTENEMOS LA ORIENTACION ACTUAL DE LA PANTALLA
	    	            final int orientacion = getActivity().getResources().getConfiguration().orientation;
	    	 
	    	                // Portrait joins the address lines with line breaks and no trailing
	    	                // break; landscape joins them with spaces, so the text fits the wider
	    	                // row.
	    	                for (int i=0; i<=address.getMaxAddressLineIndex(); i++)
	    	                {
	    	                	if (address.getAddressLine(i) != null)
	    	                	{
	    	                		if (orientacion == Configuration.ORIENTATION_PORTRAIT)
		    	                	{
		    	                    	direc.append( (address.getAddressLine(i) == null ? "" : address.getAddressLine(i) ) ).
		    	                    	append(address.getMaxAddressLineIndex() == i ? "" : ("\n"));
		    	                	}
		    	                	else
		    	                	{
		    	                		direc.append( (address.getAddressLine(i) == null ? "" : address.getAddressLine(i) ) ).append(" ");
		    	                	}
	    	                	}
	    	                }
	    	                
	    	            String ubicacion = "";
	    	            if (Locale.getDefault().getLanguage().equals("es"))
	    	            {
	    	            	ubicacion = (address.getAddressLine(1) == null || (address.getAddressLine(1).trim().equals(""))) ?
	    	            			"":
	    	            				address.getAddressLine(1);
	    	            			
	    	            	ubicacion = ubicacion.split(",")[0];
	    	            }
	    	            else
	    	            {
	    	            	ubicacion = (address.getSubLocality() == null ? address.getSubAdminArea() : address.getSubLocality());
	    	            }
	    	            
	    	            String calle = address.getThoroughfare();
	    	            
	    	            // Stored in cp as locality plus street for use outside this method.
	    	            cp.localidad = ubicacion + ", " + calle;
	    	        }
	    	 
	    	        dir = direc.toString();
    	    		
    	    		// The share intent is updated on the UI thread; the text is the address
    	    		// followed by a maps link built from the position in degrees.
    	    		getActivity().runOnUiThread(new Runnable(){
    	                public void run(){
	    	            	cp.direccionCompartir = dir + " " +  "http://maps.google.com/maps?saddr=" + cp.geoLatMsg + "," + cp.geoLngMsg;
	    	            	setShareIntent(cp.direccionCompartir);
    	                }});
    	    		
    	    		result = direc.toString();
		 	    }
		 	    catch (IOException e)
		 	    {
		 	    }
		 	    // On an IOException from the Geocoder the result stays empty and the address row
		 	    // is rewritten with no text.
		 	    return result;
	       }
	 
	       @Override
	       protected void onPostExecute(String result)
	       {
	    	  // Clears the loading placeholder once any result, even an empty one, has arrived.
	    	  txtCargandoDatos.setText("");
	    	  
	    	  try
	    	  {
	    		  // The task can finish after the fragment is detached; without an activity the
	    		  // list is left untouched.
	    		  if (getActivity() != null)
	    		  {
	    		  
		    	  String strAnterior = null;
		    	  if (mAdapter.getCount() > 0 && mAdapter.getItem(mAdapter.getCount() - 1) != null)
		    	  {
		    				if (cp.activarTaximetro)
		    				{
		    					
		    					// With the meter active, rows 2 and 3 (distance and address) are
		    					// removed and address then distance are inserted at 2, leaving
		    					// distance at 2 and address at 3 below time and cost.
		    					strAnterior = mAdapter.getItem(2);
		                        mAdapter.remove(strAnterior);
		                        
		                        strAnterior = mAdapter.getItem(2);
		                        mAdapter.remove(strAnterior);
		                        
								mAdapter.insert(getString(R.string.txtDireccion) + ": " + result, 2);
								
								// Metres are shown as a whole number, miles with the decimal
								// format.
								if (Constantes.METRO.equals(cp.unidadMedida))
								{
									mAdapter.insert(getText(R.string.txtDistanciaRecorrida) + ": " + IdiomaUtilerias.formatearNumeroEntero(cp.distanciaTotal) + " " + getString(R.string.txtUnidadMetroRed), 2);
								}
								else
								{
									mAdapter.insert(getText(R.string.txtDistanciaRecorrida) + ": " + IdiomaUtilerias.formatearNumero(cp.distanciaTotal) + " " + getString(R.string.txtUnidadMillaRed), 2);
								}
								
		    				}
		    				else
		    				{
								// With the meter off, the first three rows are removed and address
								// then distance are inserted at the top, so distance is row 0 and
								// address row 1.
								strAnterior = mAdapter.getItem(0);
								mAdapter.remove(strAnterior);
								
			                    strAnterior = mAdapter.getItem(0);
			                    mAdapter.remove(strAnterior);
			                    
			                    strAnterior = mAdapter.getItem(0);
			                    mAdapter.remove(strAnterior);
								
								mAdapter.insert(getString(R.string.txtDireccion) + ": " + result, 0);
								
								if (Constantes.METRO.equals(cp.unidadMedida))
								{
									mAdapter.insert(getText(R.string.txtDistanciaRecorrida) + ": " + IdiomaUtilerias.formatearNumeroEntero(cp.distanciaTotal) + " " + getString(R.string.txtUnidadMetroRed), 0);
								}
								else
								{
									mAdapter.insert(getText(R.string.txtDistanciaRecorrida) + ": " + IdiomaUtilerias.formatearNumero(cp.distanciaTotal) + " " + getString(R.string.txtUnidadMillaRed), 0);
								}
							}
		    		  }
		    		  else 
		    		  {
			    			// Empty list: the rows are built from scratch in the order time and
			    			// cost (only with the meter active), distance, address.
			    			mAdapter.clear();
			    			
			    			if (cp.activarTaximetro)
			    			{
								strPrecio = IdiomaUtilerias.formatearNumero(cp.totalPagar);
								
								mAdapter.add(getText(R.string.txtTiempo) + ": " + cp.getTiempoRecorrido());
								mAdapter.add(getText(R.string.txtCostoActual2) + ": $" + strPrecio);
			    			}
								
								if (Constantes.METRO.equals(cp.unidadMedida))
								{
				    				mAdapter.add(getText(R.string.txtDistanciaRecorrida) + ": " + IdiomaUtilerias.formatearNumeroEntero(cp.distanciaTotal) + " " + getString(R.string.txtUnidadMetroRed));
								}
				    			else
				    			{
				    				mAdapter.add(getText(R.string.txtDistanciaRecorrida) + ": " + IdiomaUtilerias.formatearNumero(cp.distanciaTotal) + " " + getString(R.string.txtUnidadMillaRed));
				    			}
			    			
			    			mAdapter.add(getString(R.string.txtDireccion) + ": " + result);
		    		  }
	    		  }
	    	  }
	    	  catch (Exception ex)
	    	  {
	    		  // Any exception while editing rows, such as an index past the end when there are
	    		  // fewer rows than expected, falls here and the list is rebuilt in the same order
	    		  // as for an empty list.
	    		  if (getActivity() != null)
	    		  {
		    		  mAdapter.clear();
		    		  
		    		  if (cp.activarTaximetro)
		    		  {
		    			  strPrecio = IdiomaUtilerias.formatearNumero(cp.totalPagar);
							
						  mAdapter.add(getText(R.string.txtTiempo) + ": " + cp.getTiempoRecorrido());
						  mAdapter.add(getText(R.string.txtCostoActual2) + ": $" + strPrecio);
		    		  }
							
						  if (Constantes.METRO.equals(cp.unidadMedida))
						  {
							  mAdapter.add(getText(R.string.txtDistanciaRecorrida) + ": " + IdiomaUtilerias.formatearNumeroEntero(cp.distanciaTotal) + " " + getString(R.string.txtUnidadMetroRed));
						  }
						  else
						  {
							  mAdapter.add(getText(R.string.txtDistanciaRecorrida) + ": " + IdiomaUtilerias.formatearNumero(cp.distanciaTotal) + " " + getString(R.string.txtUnidadMillaRed));
						  }
		    		  
		    		  mAdapter.add(getString(R.string.txtDireccion) + ": " + result);
	    		  }
	    	  }
	    	  
	         
	      }
	    };
	 
	    // The two coordinates reach doInBackground as params[0] and params[1].
	    task.execute(new Double[]{lat,lng});
	}

	public void onBackPressed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle(getString(R.string.txtTituloSalir));
		// Only the Yes button does anything; No has no listener and just closes the dialog.
		builder.setMessage(getString(R.string.txtQuiereSalir)).setPositiveButton(
				getString(R.string.txtOpcSi),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// Yes releases the DB, the ad, the notification and the service before
						// finishing the activity and terminating the whole process.
						if (cp.db != null) 
						{
							cp.db.close();
						}
						
						if (adView != null) {
							  adView.destroy();
							}	
						
						if (cp.mNotificationManager != null)
							limpiarNotificaciones();
						
						matarServicio();
						
						//MATAMOS LA APLICACION
						getActivity().finish();
						System.exit(0);
					}
				}).setNegativeButton(getString(R.string.txtOpcNO), null).show();
	}
	
	/**
	 * Removes only the notification with Constantes.NOTIFICACION_ID.
	 */
	private void limpiarNotificaciones()
	{
		cp.mNotificationManager.cancel(Constantes.NOTIFICACION_ID);
	}
	/**************************************** CURRENT LOCATION **********************************************************/
	protected void actualizarInfoMapa()
	{
		// Called every tick once the service is bound; reads the latest location the service
		// holds.
		Location location = mServer.getLocation();
		
		if (location != null)
		{
 
			//SE NECESITA LA EXACTITUD
			if (location.getAccuracy() <= 20.0F)
			{
 
				// Same map and coordinate handling as updateWithNewLocation, except that no point
				// is added to cp.poly and no distance or fare is calculated here; the route is
				// only redrawn from the points already collected.
				if (cp.myMap != null)
				{
					
					//SE AGREGA ESTA LINEA PARA QUE NO SE ACTUALIZE EL MAPA SI EL USUARIO DESEA QUE EL ZOOM
					//SE QUEDE EN ACTUAL
					if (cp.isMapaBloqueado)
						cp.myMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
					
					//MANDA A REFRESCAR EL MAPA CON LA RUTA A SEGUIR
					if (cp.activarTaximetro)
					{
						 if(cp.line !=null){
			                 cp.line.remove();
			             }
						
						cp.line = cp.myMap.addPolyline(cp.poly.width(5).color(Color.RED));
					}
				}
				
				cp.geoLatMsg = location.getLatitude();
				cp.geoLngMsg = location.getLongitude();
				cp.geoLat = location.getLatitude() * 1E6;
				cp.geoLng = location.getLongitude() * 1E6;
				
				double lat = location.getLatitude();
				double lng = location.getLongitude();
				
				cp.geoLatTw = lat;
				cp.geoLngTw = lng;
				
				// Runs on every tick that has an accurate fix, so a geocoder lookup can start once
				// a second while connected.
				if (cd == null || cd.isConnectingToInternet())
				{
	            	//INVOCA LA CARGA DE LA DIRECCION
	            	reloadDireccion(lat, lng);
				}
			}
			else{
				if (cd == null || cd.isConnectingToInternet())
				{
					double lat = location.getLatitude();
					double lng = location.getLongitude();
					//INVOCA LA CARGA DE LA DIRECCION
	            	reloadDireccion(lat, lng);
				}
			}
		}

	}
	
	/** Mata el servicio para que pueda destuirse */
	private void matarServicio()
	{
        // unbindService throws for a connection that is not bound, so it is only called while
        // mBounded is true.
        if (mBounded) {
        	getActivity().unbindService(mConnection);
            mBounded = false;
        }	
        // Stopping is also needed because binding alone does not end a service that was started;
        // when no clients remain bound, this lets the system destroy it.
        getActivity().stopService(new Intent(getActivity(), ServicioTaximetro.class));
	}
	
    // Call to update the share intent
    private void setShareIntent(String direccion) {
        // The provider is set up elsewhere; until it exists the share text is only kept in
        // cp.direccionCompartir.
        if (cp.mShareActionProvider != null) {
        	cp.mShareActionProvider.setShareIntent(createShareIntent(direccion));
        }
    }
	
    private Intent createShareIntent(String direccion) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // Plain text, so any app that accepts shared text can receive the address and link.
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT,direccion);
        return shareIntent;
    }

	
	
	/**
	 * Renders each row with its text and an icon chosen from the label before the first colon.
	 */
	private class DatosViajeAdapter extends ArrayAdapter<String> {

		private LayoutInflater mInflater;

		public DatosViajeAdapter(Context context) {
			super(context, android.R.layout.simple_list_item_1);
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses recycled rows and inflates the custom row layout only when none is given.
			if (convertView == null)
				convertView = mInflater.inflate(R.layout.list_item_mapa, null);
			
			String item = getItem(position);
			// The label is everything before the first colon, so the ": value" suffix added by the
			// list updates does not affect the match.
			String tipoDato = item.split(":")[0];
			
			TextView txtDatosViaje = (TextView) convertView.findViewById(R.id.txtDatosViaje);
			txtDatosViaje.setText(item);
			
			SmartImageView icon = (SmartImageView)convertView.findViewById(R.id.iconDatosViaje);

			Bitmap bmp;
			
			// Each label is compared with its string resource; a row whose label matches none of
			// them keeps whatever image its recycled view already had.
			if (tipoDato.equals( (getString(R.string.txtDistanciaRecorrida)))){
				
				bmp = BitmapFactory.decodeResource(getResources(), R.drawable.icondistancia);
				icon.setImageBitmap(bmp);
			} 
			if (tipoDato.equals( (getString(R.string.txtDireccion)))){
				
				bmp = BitmapFactory.decodeResource(getResources(), R.drawable.iconubicacion);
				icon.setImageBitmap(bmp);
			} 
			if (tipoDato.equals( (getString(R.string.txtCostoActual2)))){
				
				bmp = BitmapFactory.decodeResource(getResources(), R.drawable.icondolar);

				icon.setImageBitmap(bmp);
			} 
			if (tipoDato.equals( (getString(R.string.txtTiempo)))){
				
				bmp = BitmapFactory.decodeResource(getResources(), R.drawable.relojicon);
				icon.setImageBitmap(bmp);
			} 
			
			return convertView;
		}
	}
	

}
