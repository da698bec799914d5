/*
 * Runs a taximeter screen that shows the fare and the distance, a start/stop button and two
 * checkboxes, with all trip state kept in the object cp returned by
 * CtrlPosicionamiento.getInstance(). Once a second, a timer task moves to the UI thread, checks
 * that GPS is on, registers or removes the location listener, enables the button once a precise
 * fix exists, redraws the fare while the meter runs and refreshes the share intent. The location
 * listener sets cp.precisionAlcanzada, and the button toggles cp.activarTaximetro and resets the
 * trip counters. The fragment binds to ServicioTaximetro in onStart, then unbinds and stops it on
 * destroy or on a confirmed exit, and ends the process unless the activity is only changing
 * configuration.
 */
package com.cyteto.coyoacan;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/** 
 * Pantalla principal del taximetro.
 */
public class ActividadInicio extends Fragment implements 
	View.OnClickListener{

	
	/* Actualiza las pantalla */
	private static Timer timer=new Timer();
	/**
	 * Task scheduled for the current view; kept so onDestroyView can cancel it, otherwise the
	 * static timer would keep firing for a view that no longer exists.
	 */
	private TimerTask tarea = null;
	
	/* Elementos para el anuncio de google */
	private AdView adView;
	
	/* Se usa para manejar los referencias del servicio yel ciclo de vida del mismo */
	private ServicioTaximetro mServer;
	/**
	 * True from onServiceConnected until onServiceDisconnected or matarServicio; matarServicio
	 * checks it so unbindService is only called while a binding is held.
	 */
	private boolean mBounded;
	
	/**
	 * Last formatted fare, rebuilt on each tick; in the Colombia branch it is parsed back into a
	 * number to show units.
	 */
	private String strPrecio= "";
	/**
	 * Set when the GPS-disabled dialog is shown and cleared once GPS is on again, so the dialog
	 * appears once per outage and not on every tick.
	 */
	private boolean msgConfigGpsActivo = false;
	/**
	 * Holds whichever dialog was built last by the three dialog methods; onPause dismisses only
	 * that one.
	 */
	private AlertDialog alert;
	private Button btnIniciaTaximetro = null;
	private TextView txtCargandoGPS = null; 
	private TextView distancia = null;
	private TextView costoActual = null;
	private ProgressBar progressBar = null;
	private CheckBox checkLuz = null;
	private CheckBox checkTarifaNocturna = null;
	/**
	 * Chooses the Colombia display: true shows money, false shows units; iniciarTaximetro flips
	 * it.
	 */
	private boolean cambiaPrecioUnidad = true;
	private CtrlPosicionamiento cp = CtrlPosicionamiento.getInstance();
	

	@Override
	public void onStart(){
		super.onStart();
		
		//Se conecta el servicio
		Intent mIntent= new Intent(getActivity(),ServicioTaximetro.class);
		// BIND_AUTO_CREATE creates the service if it is not running; mConnection then fills
		// mServer and mBounded.
		getActivity().bindService(mIntent, mConnection, Context.BIND_AUTO_CREATE);
	}
 
    /** Called when the fragment is stopped. */
    @Override
    public void onStop() {
        super.onStop();
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = null;
		super.onCreate(savedInstanceState);
		
		/* Reporte de errores */
		BugSenseHandler.initAndStartSession(getActivity(), "YOUR_BUGSENSE_API_KEY");
		BugSenseHandler.startSession(getActivity());
    	
		// Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.layout_inicio, container, false);
		
        // Order matters: inicializarComponentesVista assigns btnIniciaTaximetro, which
        // verificaStatusBotones uses, and inicializarFuncionesLocalizacion sets cp.locationManager
        // before the first tick reads it.
        inicializarComponentesVista(rootView);
		
        inicializarFuncionesLocalizacion();
		
		verificaStatusBotones();

		// The timer is static and shared by every instance. Each onCreateView schedules a task
		// with no delay and a 1000 ms period on the rootView it was given; onDestroyView cancels it.
		tarea = new mainTask(rootView);
		timer.scheduleAtFixedRate(tarea, 0, 1000); 

		return rootView;
	}
	
	@Override
	public void onDestroyView(){
		super.onDestroyView();
		// Cancels only this fragment's task; the static timer stays alive for the task the next
		// onCreateView schedules.
		tarea.cancel();
	}
	
	/** Tarea periodica que actualiza la pantalla */
    private class mainTask extends TimerTask{
    	/**
    	 * The view this task was created for; each tick writes into it and not into a later view.
    	 */
    	View rootView = null;
    	
    	public mainTask(View rootView) {
			this.rootView = rootView;
		}
	    public void run()  {
	        // run executes on the Timer's background thread, so all view and listener work is
	        // posted to the UI thread.
	        getActivity().runOnUiThread(new Runnable(){
	            @Override
	            public void run() {
	        		verificarGPSActivado();
	        		// With cp.activarGPS false the listener is removed; otherwise it is registered
	        		// again on every tick, asking for updates at least 2000 ms and 10 m apart.
	        		if(!cp.activarGPS){
	        			/* Terminar tareas Background */
	        			cp.locationManager.removeUpdates(locationListener);
	        		}else{
	        			/* Iniciar tareas Background */
	        			cp.locationManager.requestLocationUpdates(
	        					cp.provider, 2000L, 10.0F, locationListener);
	        			
	        			// The activate label is set only while the meter is off, so a running
	        			// meter keeps its deactivate label.
	        			if(cp.precisionAlcanzada && !cp.activarTaximetro){
	        				btnIniciaTaximetro.setText(getText(R.string.btnTaximetroActivar));
	        			}
	        			
	        			if(cp.precisionAlcanzada){
		        			btnIniciaTaximetro.setEnabled(true); 
		        			txtCargandoGPS.setText(""); 
		        			progressBar.setVisibility(View.GONE);
	        			}
	        			
	        			if(cp.activarTaximetro){
		        	        try{
		        	        	iniciarTaximetro(rootView);
		        	        }catch(Exception ex){
		        	        	cp.tracker.send(MapBuilder.createEvent(Constantes.EVT_TAXIMETRO,
		        						Constantes.EX_TRACKING, "ActividadInicio.run::" + ex.getCause(), null).build());
		        	        }
	        			}
	        			
	        	    	// The share intent is rebuilt on every tick, so it always carries the
	        	    	// current cp.direccionCompartir.
	        	    	setShareIntent(cp.direccionCompartir);     
	        		}
	            }
	        });
	    }
	};

	/**
	 * Redraws distance and fare from cp; metres are shown as a whole number, other units as a
	 * decimal with the miles label.
	 */
	protected void iniciarTaximetro(View rootView) {
		TextView costoText = (TextView) rootView.findViewById(R.id.txtCosto);
		TextView distancia = (TextView) rootView.findViewById(R.id.txtDistancia);
		
		if(Constantes.METRO.equals(cp.unidadMedida)){
			distancia.setText(IdiomaUtilerias.formatearNumeroEntero(cp.distanciaTotal) + " " + getString(R.string.txtUnidadMetroRed));
		}else{
			distancia.setText(IdiomaUtilerias.formatearNumero(cp.distanciaTotal) + " " + getString(R.string.txtUnidadMillaRed));
		}
		strPrecio = IdiomaUtilerias.formatearNumero(cp.totalPagar);

		if(cp.region.equals(Constantes.COLOMBIA)){
			
			// The flag flips on every tick where cp.tiempoTotal is a multiple of 10, zero
			// included; right after a start tiempoTotal is 0, so true flips to false and units
			// show first.
			if((cp.tiempoTotal % 10) == 0){
				if(cambiaPrecioUnidad){
					cambiaPrecioUnidad = false;
				}else{
					cambiaPrecioUnidad = true;
				}
			}
			
			if(cambiaPrecioUnidad){
				costoText.setText("$ "+strPrecio);
			}else{
				// Se muestra el costo en unidades
				costoText.setText(String.valueOf(Double.valueOf(IdiomaUtilerias.validarNumeroString(strPrecio).replaceAll(" ", "")).doubleValue() / cp.costoUnidad)
						.split("\\.")[0] + " " + getString(R.string.lblUnidad));
			}
		}else{
			costoText.setText("$ "+strPrecio);
		}
	}

	/** Verifica que el GPS este activo */
	protected void verificarGPSActivado(){
		// Checks the system GPS provider directly, whatever cp.provider holds.
		if(!cp.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
			if(!msgConfigGpsActivo){
				msgConfigGpsActivo = true;
			try{
				showGPSDisabledAlertToUser();
			}catch(Exception ex){
				cp.tracker.send(MapBuilder.createEvent(Constantes.EVT_TAXIMETRO,
						Constantes.EX_TRACKING, "ActividadInicio.verificarGPSActivado::" + ex.getCause(), null).build());
    		}
			}
		}else{
			msgConfigGpsActivo = false; 
		}
	}

	/** Verifica que la tarifa nocturna este establecida */
	protected void verificarTarifaNocturnaEstablecida(){
			// With no night surcharge configured, either as a percentage or as an amount, the user
			// is offered the options screen and the checkbox is unchecked.
			if(cp.porcTarifaNocturna == 0.0 && cp.cantTarifaNocturna == 0.0){
				showhabilitarTarifaNocturna();
			}
		if(cp.porcTarifaNocturna == 0.0 && cp.cantTarifaNocturna == 0.0){
			checkTarifaNocturna.setChecked(false); 
		}
	}
	
    private void inicializarFuncionesLocalizacion(){
		// Created once and reused when cp already holds a location manager.
		if(cp.locationManager == null){
			cp.locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		}
		
		// A blank provider name, spaces only included, falls back to GPS.
		if(cp.provider.trim().equals("")){
			cp.provider = LocationManager.GPS_PROVIDER; 
		}
	}
    
	private void inicializarComponentesVista(View rootView) {
    	adView = (AdView) rootView.findViewById(R.id.adViewInic);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        costoActual = (TextView) rootView.findViewById(R.id.txtCosto);
		distancia = (TextView) rootView.findViewById(R.id.txtDistancia);
		checkLuz = (CheckBox) rootView.findViewById(R.id.chkBloquearMapa); 
		checkTarifaNocturna = (CheckBox) rootView.findViewById(R.id.checkTarifaNocturna); 
		btnIniciaTaximetro = (Button)rootView.findViewById(R.id.btnInicTaxi);
		txtCargandoGPS = (TextView) rootView.findViewById(R.id.txtCargandoGPS);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar1);
        
        // When a precise fix was already obtained before this view was built, the loading text and
        // progress bar are hidden at once.
        if(cp.precisionAlcanzada){
        	txtCargandoGPS.setText(""); 
        	progressBar.setVisibility(View.GONE);
        }
        
        costoActual.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Font/LED.ttf"));
        distancia.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Font/LED.ttf"));
        
        // The button starts disabled and is enabled by a tick or by verificaStatusBotones once
        // cp.precisionAlcanzada is true.
        btnIniciaTaximetro.setEnabled(false);

    	//Listener del boton
		btnIniciaTaximetro.setOnClickListener(this);
		
	    
		/* logica listener para los chkboxs */
		addListenerOnChkIos();
	}
	
	/**
	 * Not cancelable by back; the positive button opens the system location settings and the
	 * negative one just closes the dialog.
	 */
	private void showGPSDisabledAlertToUser(){
	    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
	    alertDialogBuilder.setMessage(getString(R.string.mensajeGPSDesactivado))
	    .setCancelable(false)
	    .setPositiveButton(getString(R.string.txtIrOpciones),
	            new DialogInterface.OnClickListener(){
	        public void onClick(DialogInterface dialog, int id){
	            Intent callGPSSettingIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	            startActivity(callGPSSettingIntent);
	            dialog.dismiss();
	        }
	    });
	    alertDialogBuilder.setNegativeButton(getString(R.string.txtCancelar),new DialogInterface.OnClickListener(){
	        public void onClick(DialogInterface dialog, int id){
	            dialog.cancel();
	        }
	    });
	    alert = alertDialogBuilder.create();
	    
		alert.show();
	}
	
	@Override
	public void onPause(){
		super.onPause();

		// Only the dialog stored in alert is dismissed here.
		if (alert != null){
			alert.dismiss();
		}
	}
	
	private void showhabilitarTarifaNocturna(){
	    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
	    alertDialogBuilder.setMessage(getString(R.string.mensajeNoTarifaNocturna))
	    .setCancelable(false)
	    .setPositiveButton(getString(R.string.txtIrOpciones),
	            new DialogInterface.OnClickListener(){
	        public void onClick(DialogInterface dialog, int id){
	            Intent callOpcionesIntent = new Intent(getActivity(), ActividadOpciones.class);
	            startActivity(callOpcionesIntent);
	            dialog.dismiss();
	        }
	    });
	    
	    alertDialogBuilder.setNegativeButton(getString(R.string.txtCancelar),
	    new DialogInterface.OnClickListener(){
	        public void onClick(DialogInterface dialog, int id){
	            dialog.cancel();
	            // Declining to configure a night rate also unchecks the night-fare box.
	            checkTarifaNocturna.setChecked(false);
	        }
	    });
	    alert = alertDialogBuilder.create();
		alert.show();
	}
	
	
	/**
	 * A single final instance, so removeUpdates receives the same listener that
	 * requestLocationUpdates registered.
	 */
	private final LocationListener locationListener = new LocationListener(){
	    public void onLocationChanged(Location location){
	    		updateWithNewLocation(location);
	    }
	
	    public void onProviderDisabled(String provider){
	    	// Passing null leaves cp.precisionAlcanzada unchanged; this class never sets it back
	    	// to false.
	    	updateWithNewLocation(null);
	    }
	
	    public void onProviderEnabled(String provider){ }
	
	    public void onStatusChanged(String provider, int status, Bundle extras){ }
	};
	
	private void updateWithNewLocation(Location location) {
		try{
			/* La precision se considera alcanzada con una ubicacion del GPS con exactitud de 20 metros o menos */
			if (location != null && (location.getAccuracy() <= 20.0F) && (location.getProvider().equals(LocationManager.GPS_PROVIDER))){
				cp.precisionAlcanzada = true;
			}
			
		}catch(Exception ex){
			cp.tracker.send(MapBuilder.createEvent(Constantes.EVT_TAXIMETRO,
					Constantes.EX_TRACKING, "ActividadInicio.updateWithNewLocation::" + ex.getCause(), null).build());
		}
	}
    
    
    /**
     * Shows a titled message whose OK handler is empty; pressing it just closes the dialog.
     */
    public void showAlertDialog(Context context, String title, String message, Boolean status) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();

        // Establecer Title
        alertDialog.setTitle(title);

        // Establecer Message
        alertDialog.setMessage(message);
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        
        // Mostrar Message
        alertDialog.show();
    }

	@Override
	public void onResume() {
		super.onResume();

		// Start of the time on screen; onDestroy passes it to Utilerias.calculaTiempoPantalla for
		// the exit event.
		cp.tiempoInicio = Calendar.getInstance().getTimeInMillis();
		cp.pantallaOrigen = Constantes.EVT_TAXIMETRO;
		
		// Brings the button back in line with cp's flags when the screen returns to the
		// foreground.
		verificaStatusBotones();
	}

	@Override
	public void onClick(View arg0) {
		String msg = "";
		
    	// The tracker is created here if missing; the later send calls in this method rely on it.
    	if(cp.tracker == null){
    		cp.tracker = EasyTracker.getInstance(getActivity());
    	}
    	
		
		if(arg0.getId() == R.id.btnInicTaxi){
			if(cp.activarTaximetro){
				msg = " Act Taximetro desactivado ";
				
				/* Desactivar Banderas */
				cp.activarTaximetro = false;
				btnIniciaTaximetro.setText(R.string.btnTaximetroActivar);
				
				limpiarNotificaciones();
			}else{
				// Starting is refused when the base or initial normal rate is zero and the partial
				// rate is also zero: base 0, initial 5, partial 0 shows the message, while base 0,
				// partial 2 starts.
				if((cp.getTarifaBaseNormal() == 0.0 || cp.getTarifaInicialNormal() == 0.0) && cp.getTarifaParcial() == 0.0){
					muestraMensajeConfigurarTaximetro();
					return;
				}else{
				/* Activar Banderas */
				msg = " Act Taximetro activado ";
					
				cp.activarTaximetro = true;
				btnIniciaTaximetro.setText(R.string.btnTaximetroDesactivar);

				// Both Korea regions start the fare at the base rate; every other region starts it
				// at the initial rate.
				if(cp.region.equals(Constantes.KOREA) || cp.region.equals(Constantes.DEFAULT_KOREA)){
					cp.totalPagar = cp.getTarifaBase();
				}else{
					cp.totalPagar = cp.getTarifaInicial();
				}
				
				/* Reiniciar Recorrido */
				cp.distanciaParcial = 0.0;
				cp.distanciaTotal = 0.0;
				cp.tiempoRecorrido=0;
				cp.tiempoTotal=0;
				cp.poly = new PolylineOptions();
				}
			}
		}
		
    	try {
        	// An event is sent on every click, start or stop: with tiempoTotal 0 it carries
        	// armarDatosTaximetro, otherwise the time travelled.
        	if(cp.tiempoTotal == 0){
        		cp.tracker.send(MapBuilder.createEvent(Constantes.EVT_TAXIMETRO,
        				Constantes.FLUJO_ACTION, cp.idSession + " " +
                        ManejaFecha.getFechaHoraFormatada(Constantes.FORMATO_DATE_TRACKING, new Date()) + msg + armarDatosTaximetro(), null).build());
        	}else{
        		cp.tracker.send(MapBuilder.createEvent(Constantes.EVT_TAXIMETRO,
        				Constantes.FLUJO_ACTION, cp.idSession + " " +
                        ManejaFecha.getFechaHoraFormatada(Constantes.FORMATO_DATE_TRACKING, new Date()) + msg + " " + cp.getTiempoRecorrido(), null).build());
        	}
    	}catch(Exception ex){
    		cp.tracker.send(MapBuilder.createEvent(Constantes.EVT_TAXIMETRO,
					Constantes.EX_TRACKING, "ActividadInicio.onClick::" + ex.getCause(), null).build());
    	}
	}
	
	/**
	 * Packs the rate settings into one string with letter tags A to N separated by '|'; J is TN
	 * when the night fare is charged and TD otherwise.
	 */
	private String armarDatosTaximetro(){
		StringBuffer strResp = new StringBuffer();
		
		strResp.append(" A->");
		strResp.append(cp.cantTarifaNocturna);
		strResp.append("|B->");
		strResp.append(cp.cobroDistancia);
		strResp.append("|C->");
		strResp.append(cp.cobroSegundos);
		strResp.append("|D->");
		strResp.append(cp.costoUnidad);
		strResp.append("|E->");
		strResp.append(cp.longitudTramoInicial);
		strResp.append("|F->");
		strResp.append(cp.perfil);
		strResp.append("|G->");
		strResp.append(cp.porcTarifaNocturna);
		strResp.append("|H->");
		strResp.append(cp.region);
		strResp.append("|I->");
		strResp.append(cp.unidadMedida);
		strResp.append("|J->");
		strResp.append(cp.cobrarTarifaNocturna?"TN":"TD");
		strResp.append("|K->");
		strResp.append(cp.getTarifaBaseNormal());
		strResp.append("|L->");
		strResp.append(cp.getTarifaInicialNormal());
		strResp.append("|M->");
		strResp.append(cp.getTarifaParcialNormal());
		strResp.append("|N->");
		strResp.append(cp.longitudTramoInicial);

		return strResp.toString();
	}

	/** Este mensaje aparece cuando no se ha configurado el taximetro completamente */
	private void muestraMensajeConfigurarTaximetro(){
	    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
	    alertDialogBuilder.setMessage(getString(R.string.txtNecesitaConfigurarTaximetro))
	    .setCancelable(false)
	    .setPositiveButton(getString(R.string.txtIrOpcionesTaximetro),
	            new DialogInterface.OnClickListener(){
	        public void onClick(DialogInterface dialog, int id){
	        	llamarIntentOpciones();
	            dialog.dismiss();
	        }
	    });
	    alertDialogBuilder.setNegativeButton(getString(R.string.txtCancelar),new DialogInterface.OnClickListener(){
	        public void onClick(DialogInterface dialog, int id){
	            dialog.cancel();
	        }
	    });
	    alert = alertDialogBuilder.create();
	    
		alert.show();
	}
	
	/**
	 * Opens the options screen so the missing rates can be entered.
	 */
	private void llamarIntentOpciones(){
        Intent llamarOpcionesIntent = new Intent(getActivity(), ActividadOpciones.class);
        startActivity(llamarOpcionesIntent);
	}
	
	/**
	 * Cancels the notification with Constantes.NOTIFICACION_ID when a notification manager exists,
	 * and reports any failure.
	 */
	private void limpiarNotificaciones(){
		try{
			/* Limpiar la notificacion */
			if(cp.mNotificationManager != null){
				cp.mNotificationManager.cancel(Constantes.NOTIFICACION_ID);
			}
		}catch(Exception ex){
			cp.tracker.send(MapBuilder.createEvent(Constantes.EVT_TAXIMETRO,
					Constantes.EX_TRACKING, "ActividadInicio.limpiarNotificaciones::" + ex.getCause(), null).build());
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		outState.putAll(outState);
	}
	
	/** Verifica el status con el que esta La Aplicacion */
	private void verificaStatusBotones(){
		// With the meter off, the label and enabled state follow cp.precisionAlcanzada; with it
		// on, only the label changes.
		if(cp.activarTaximetro == false){ //Se desactiva el taximetro
			if(cp.precisionAlcanzada){
				btnIniciaTaximetro.setText(R.string.btnTaximetroActivar);
				btnIniciaTaximetro.setEnabled(true);
			}else{
				btnIniciaTaximetro.setText(R.string.txtEsperandoGPS);
				btnIniciaTaximetro.setEnabled(false);
			}
		}else{
			btnIniciaTaximetro.setText(R.string.btnTaximetroDesactivar);
		}
	}

	//Coneccion con el servicio
    ServiceConnection mConnection = new ServiceConnection(){
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBounded = false;
            mServer = null;
        }
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mBounded = true;
            ServicioTaximetro.LocalBinder mLocalBinder = (ServicioTaximetro.LocalBinder)service;
            mServer = mLocalBinder.getService();
        }
    };
    
    /**Agrega un listener para los eventos de los check boxes */
	public void addListenerOnChkIos() {
		/* Listener para mantener la pantalla encendida */
		checkLuz.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//Se valida el check
				if (((CheckBox) v).isChecked() && cp.mWakeLock != null) {
					cp.mWakeLock.acquire();
				} else if(cp.mWakeLock != null && cp.mWakeLock.isHeld()){
					cp.mWakeLock.release();
				}
			}
		});	

		checkTarifaNocturna.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// While the meter runs, the click is undone, so the night-fare choice cannot
				// change mid-trip and cp.cobrarTarifaNocturna stays as it was.
				if(cp.activarTaximetro){
					//Dejar el valor de Tarifa nocturna
					if(checkTarifaNocturna.isChecked()){
						checkTarifaNocturna.setChecked(false); 
					}else{
						checkTarifaNocturna.setChecked(true); 
					}
				}else{
					// This check may uncheck the box first, so cp.cobrarTarifaNocturna ends false
					// whenever no night rate is configured.
					verificarTarifaNocturnaEstablecida();
					
					if(checkTarifaNocturna.isChecked()){
						cp.cobrarTarifaNocturna = true;
					}else{
						cp.cobrarTarifaNocturna = false;
					}
					
					String msg = "";
					if(((CheckBox) v).isChecked()){
						msg = "Chk Tarifa Noct Ena ";
					}else
						msg = "Chk Tarifa Noct Dis ";
					
					try {
			        		cp.tracker.send(MapBuilder.createEvent(Constantes.EVT_TAXIMETRO,
			        				Constantes.FLUJO_CHECKBOX, cp.idSession + msg +
			                        ManejaFecha.getFechaHoraFormatada(Constantes.FORMATO_DATE_TRACKING, new Date()), null).build());
			        	}catch(Exception ex){
			        		cp.tracker.send(MapBuilder.createEvent(Constantes.EVT_TAXIMETRO,
									Constantes.EX_TRACKING, "ActividadInicio.checkTarifaNocturna.setOnClickListener::" + ex.getCause(), null).build());
			        	}
				}
				
			}
		});	
	}


	@Override
	public void onDestroy(){
		super.onDestroy();

		try {
	    		// Reports leaving the screen along with the time spent on it since
	    		// cp.tiempoInicio.
	    		cp.tracker.send(MapBuilder.createEvent(Constantes.EVT_TAXIMETRO,
        				Constantes.FLUJO_PANTALLA, cp.idSession + " Salida Taximetro onDestroy: " +
                        ManejaFecha.getFechaHoraFormatada(Constantes.FORMATO_DATE_TRACKING, new Date()) + Utilerias.calculaTiempoPantalla(cp.tiempoInicio), null).build());
    	}catch(Exception ex){
    		cp.tracker.send(MapBuilder.createEvent(Constantes.EVT_TAXIMETRO,
					Constantes.EX_TRACKING, "ActividadInicio.onDestroy::" + ex.getCause(), null).build());
    	}
		
		// Cleanup order: close the database, destroy the ad, clear the notification and stop the
		// service before any process exit.
		if (cp.db != null){
			cp.db.close();
		}

		if(adView != null){
			adView.removeAllViews();
			adView.destroy();
		}
		
		if(cp.mNotificationManager != null){
			limpiarNotificaciones();
		}
		
		// Runs on every destroy, including one caused by a configuration change.
		matarServicio();

		// A configuration change, such as rotating the device, recreates the activity and the trip
		// goes on; any other destroy ends the whole process.
		if (!getActivity().isChangingConfigurations()) {
			getActivity().finish();
			System.exit(0);
		}
	}
	
	/**
	 * Asks for confirmation; Yes repeats onDestroy's cleanup, then finishes the activity and ends
	 * the process, while No, with a null listener, only closes the dialog.
	 */
	public void onBackPressed() {
		new AlertDialog.Builder(getActivity())
	    .setIcon(android.R.drawable.ic_dialog_alert)
	    .setTitle(getString(R.string.txtTituloSalir))
	    .setMessage(getString(R.string.txtQuiereSalir))
	    .setPositiveButton(getString(R.string.txtOpcSi), new DialogInterface.OnClickListener()
	    {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	    		if (cp.db != null){
	    			cp.db.close();
	    		}

	    		if(adView != null){
					adView.destroy();
				}

	    		if(cp.mNotificationManager != null){
	    			limpiarNotificaciones();
	    		}
	    		
	    		/* Limpiar el Servicio si es que todavia corre */
	    		matarServicio();

	    		getActivity().finish();
	    		System.exit(0);
	        }

	    })
	    .setNegativeButton(getString(R.string.txtOpcNO), null)
	    .show();
	}
	
	/**  Para limpiar todos los elementos cuando ya no son usados */
	private void matarServicio() {
		//Desconexion total del servicio
		if(mBounded){
			// Unbinds only while bound; stopService below is still called, so the service stops
			// even when no binding is held.
			getActivity().unbindService(mConnection);
			mBounded = false;
		}
		getActivity().stopService(new Intent(getActivity(), ServicioTaximetro.class));
	}
	

	/**
	 * Builds a plain-text send intent whose text is the given address.
	 */
	private Intent createShareIntent(String direccion) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, direccion);
		
		return shareIntent;
	}

	// Call to update the share intent  
	private void setShareIntent(String direccion) {
		// Nothing happens until cp.mShareActionProvider has been set.
		if (cp.mShareActionProvider != null) {
			cp.mShareActionProvider.setShareIntent(createShareIntent(direccion));
		}
	}
	
}
