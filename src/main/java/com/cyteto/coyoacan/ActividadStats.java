/*
 * Runs the map screen of a taximeter: it shows the trip route on a Google map and a list of trip
 * data (time, cost, distance and address). All trip and fare state lives in the shared
 * CtrlPosicionamiento singleton `cp`, so the fragment and the bound ServicioTaximetro work on the
 * same values. onCreateView opens the database and loads the fare constants before the view is
 * built. onResume then takes the map, centres it on the last known position and passes that fix to
 * updateWithNewLocation. That method adds distance, charges segments and starts a background
 * reverse geocode that rewrites the list. The two iniciarTaximetro methods each advance the clock
 * by one tick and charge by elapsed time.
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

public class ActividadStats extends Fragment {
	/**
	 * Shared singleton holding the trip, fare, map and database state that every method here reads
	 * and writes.
	 */
	CtrlPosicionamiento cp = CtrlPosicionamiento.getInstance();
	private Polyline line = null;
	private AlertDialog alert;
	/**
	 * Set while the GPS-disabled dialog has been shown and GPS is still off, so the dialog appears
	 * at most once per off period.
	 */
	private boolean msgConfigGpsActivo = false;
	private static Timer timer = new Timer();
	private AdView adView;
	/**
	 * Built lazily on the first cargarDireccionRapida call and reused afterwards.
	 */
	private Criteria criteriaInic = null;
	private ListView listview = null;
	private DatosViajeAdapter mAdapter;
	private CheckBox chkBloquearMapa = null;
	private ConnectionDetector cd = null;
	private TextView txtCargandoDatos = null;
	/**
	 * Last formatted total, refreshed each time the cost row is rebuilt.
	 */
	private String strPrecio = "";
	/**
	 * True only between onServiceConnected and an unbind, so matarServicio calls unbindService at
	 * most once per binding.
	 */
	private boolean mBounded;
	private ServicioTaximetro mServer;

	@Override
	public void onStart() {
		super.onStart();
		// Binds with BIND_AUTO_CREATE, so the service is created if needed, and mConnection
		// receives its local binder.
		Intent mIntent = new Intent(getActivity(), ServicioTaximetro.class);
		getActivity().bindService(mIntent, mConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onStop() {
		// The binding is not released here; it stays until matarServicio runs.
		super.onStop();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BugSenseHandler.initAndStartSession(getActivity(), "YOUR_BUGSENSE_API_KEY");

		View rootView = inflater.inflate(R.layout.layout_mapas, container, false);
		adView = (AdView) rootView.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		// The database and constants are loaded before the view is built, so fare values are in
		// `cp` before any location or tick can charge.
		inicializarBD();
		inicializarVista(rootView);
		return rootView;
	}

	// Korea
	protected void iniciarTaximetroKorea() {
		// One tick: tiempoRecorrido counts toward the next time charge, and tiempoTotal counts the
		// whole trip.
		cp.tiempoRecorrido = cp.tiempoRecorrido + 1;
		cp.tiempoTotal = cp.tiempoTotal + 1;
		// Korean rule: time is only charged once the trip has covered longitudTramoInicial, and a
		// cobroSegundos of 0 turns time charging off. Example: cobroSegundos 30,
		// longitudTramoInicial 2000 and distanciaTotal 2100 means the 30th tick adds one
		// tarifaParcial. Both counters are then reset, so that segment is not charged again by
		// distance.
		if (cp.longitudTramoInicial <= cp.distanciaTotal && cp.tiempoRecorrido >= cp.cobroSegundos && cp.cobroSegundos != 0) {
			cp.totalPagar = cp.totalPagar + cp.getTarifaParcial();
			cp.distanciaParcial = 0;
			cp.tiempoRecorrido = 0;
		}
		actualizarPantallaInfoPago();
	}

	/**
	 * Rewrites the time and cost rows in place. With the meter on, the list order is time, cost,
	 * distance, address. The first two rows are removed, then cost and then time are inserted at
	 * 0, which restores that order. Nothing happens until onPostExecute has filled the list.
	 */
	private void actualizarPantallaInfoPago() {
		strPrecio = IdiomaUtilerias.formatearNumero(cp.totalPagar);
		try {
			if (mAdapter.getCount() > 0 && cp.activarTaximetro && mAdapter.getItem(mAdapter.getCount() - 1) != null) {
				// tiempo
				String strAnterior = mAdapter.getItem(0);
				mAdapter.remove(strAnterior);
				// costo
				String strAnterior1 = mAdapter.getItem(0);
				mAdapter.remove(strAnterior1);

				mAdapter.insert(getText(R.string.txtCostoActual2) + ": $" + strPrecio, 0);
				mAdapter.insert(getText(R.string.txtTiempo) + ": " + cp.getTiempoRecorrido(), 0);
			}
		} catch (Exception e) {
			// Any failure while editing the list is only reported as a tracking event; the list
			// keeps whatever state it reached.
			cp.tracker.send(MapBuilder.createEvent(Constantes.EVT_MAPA, Constantes.EX_TRACKING,
					"ActividadMapas.actualizarPantallaInfoPago::" + e.getCause(), null).build());
		}
	}

	// Timer
	protected void iniciarTaximetroDefault() {
		// Same as the Korean tick, but time is charged without waiting for any initial distance.
		cp.tiempoRecorrido = cp.tiempoRecorrido + 1;
		cp.tiempoTotal = cp.tiempoTotal + 1;
		// Example: cobroSegundos 60 means every 60th tick adds tarifaParcial; reaching 60 resets
		// both the time and partial distance counters.
		if (cp.tiempoRecorrido >= cp.cobroSegundos && cp.cobroSegundos != 0) {
			cp.totalPagar = cp.totalPagar + cp.getTarifaParcial();
			cp.distanciaParcial = 0;
			cp.tiempoRecorrido = 0;
		}
		actualizarPantallaInfoPago();
	}

	/**
	 * Tracks the binding to ServicioTaximetro and keeps the service instance in mServer while
	 * connected.
	 */
	ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {
			mBounded = false;
			mServer = null;
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			mBounded = true;
			// Casting to LocalBinder assumes the service runs in this process and returns its own
			// binder.
			ServicioTaximetro.LocalBinder mLocalBinder = (ServicioTaximetro.LocalBinder) service;
			mServer = mLocalBinder.getService();
		}
	};

	/**
	 * Shows the GPS settings prompt once each time GPS is found off, and re-arms it once GPS is
	 * seen on again.
	 */
	protected void verificarGPSActivo() {
		if (!cp.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			if (!msgConfigGpsActivo) {
				msgConfigGpsActivo = true;
				try {
					// The flag is set before the dialog is built, so a failure here still
					// suppresses later attempts until GPS is enabled.
					showGPSDisabledAlertToUser();
				} catch (Exception e) {
					cp.tracker.send(MapBuilder.createEvent(Constantes.EVT_MAPA, Constantes.EX_TRACKING,
							"ActividadMapas.verificarGPSActivo::" + e.getCause(), null).build());
				}
			}
		} else {
			msgConfigGpsActivo = false;
		}
	}

	/**
	 * Prepares the map layers, makes sure a LocationManager exists and defaults an empty provider
	 * to GPS. It then centres the camera at zoom 15 on that provider's last fix and finally runs a
	 * full location update.
	 */
	private void inicializarFuncinesLocalizacion() {
		if (cp.myMap != null) {
			cp.myMap.setMyLocationEnabled(true);
			cp.myMap.setTrafficEnabled(true);
			cp.myMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		}
		if (cp.locationManager == null) {
			cp.locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		}
		// A blank provider name falls back to GPS, so getLastKnownLocation always gets a provider.
		if (cp.provider.trim().equals("")) {
			cp.provider = LocationManager.GPS_PROVIDER;
		}

		Location locationRapida = cp.locationManager.getLastKnownLocation(cp.provider);
		// Without a cached fix the camera stays where it is.
		if (cp.myMap != null && locationRapida != null) {
			cp.myMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
					new LatLng(locationRapida.getLatitude(), locationRapida.getLongitude()), 15));
		}
		cargarDireccionRapida();
	}

	private void inicializarVista(View rootView) {

		// The connection check decides whether reverse geocoding is attempted on each fix.
		cd = new ConnectionDetector(getActivity());
		listview = ((ListView) rootView.findViewById(R.id.listDatosUbicacion));
		txtCargandoDatos = (TextView) rootView.findViewById(R.id.empty);
		FragmentManager fm = getChildFragmentManager();
		SupportMapFragment fragment = (SupportMapFragment) fm.findFragmentById(R.id.map);
		// The map fragment is created only when the child manager does not already hold one, so a
		// recreated fragment reuses the existing map.
		if (fragment == null) {
			fragment = SupportMapFragment.newInstance();
			fm.beginTransaction().replace(R.id.map, fragment).commit();
		}
		mAdapter = new DatosViajeAdapter(getActivity());
		listview.setAdapter(mAdapter);
		chkBloquearMapa = (CheckBox) rootView.findViewById(R.id.chkBloquearMapa);
		// establecemos opciones del compartir
		cp.mTwitter = UtileriasTweeter.getTwitterInstance(getActivity());
		// establecemos estado del checkbox
		chkBloquearMapa.setChecked(cp.isMapaBloqueado);
		// Locking the map makes updateWithNewLocation recentre the camera on each accurate fix.
		chkBloquearMapa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (((CheckBox) v).isChecked()) {
					cp.isMapaBloqueado = true;
				} else {
					cp.isMapaBloqueado = false;
				}
			}
		});
	}

	/**
	 * Creates the shared DB object once, opens it if closed and loads the fare constants. On
	 * SQLException the failure is only tracked, and the constants keep whatever values `cp`
	 * already had.
	 */
	private void inicializarBD() {
		if (cp.db == null) {
			cp.db = new DB(getActivity());
		}
		try {
			if (!cp.db.isOpen()) {
				cp.db.open();
			}
			cargarConstantes();
		} catch (SQLException e) {
			cp.tracker.send(MapBuilder.createEvent(Constantes.EVT_MAPA, Constantes.EX_TRACKING,
					"ActividadMapas.inicializarBD::" + e.getCause(), null).build());
		}
	}

	/**
	 * Picks the best enabled provider for fine accuracy, allowing cost, and feeds its last cached
	 * fix through updateWithNewLocation. A null fix does nothing there, and any exception is only
	 * tracked.
	 */
	private void cargarDireccionRapida() {
		Location location = null;
		try {
			if (criteriaInic == null) {
				criteriaInic = new Criteria();
				criteriaInic.setAccuracy(Criteria.ACCURACY_FINE);
				criteriaInic.setAltitudeRequired(false);
				criteriaInic.setBearingRequired(false);
				criteriaInic.setCostAllowed(true);
			}
			LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
			String provider = locationManager.getBestProvider(criteriaInic, true);
			location = locationManager.getLastKnownLocation(provider);
			updateWithNewLocation(location);
		} catch (Exception e) {
			cp.tracker.send(MapBuilder.createEvent(Constantes.EVT_MAPA, Constantes.EX_TRACKING,
					"ActividadMapas.cargarDireccionRapida::" + e.getCause(), null).build());
		}
	}

	/**
	 * Empty; nothing in this fragment reacts to sensor accuracy.
	 */
	public void onAccuracyChanged(Sensor sensor, int accuracy) {}

	@Override
	public void onPause() {
		super.onPause();
		// Dismisses the GPS dialog when leaving the foreground. msgConfigGpsActivo stays true, so
		// verificarGPSActivo does not reopen it until GPS has been seen enabled.
		if (alert != null) {
			alert.dismiss();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Marks when this screen became visible and records it as the origin screen in the shared
		// state.
		cp.tiempoInicio = Calendar.getInstance().getTimeInMillis();
		cp.pantallaOrigen = Constantes.EVT_MAPA;
		SupportMapFragment fragment = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map));
		// The map may not be ready yet; the methods that use cp.myMap check it for null first.
		cp.myMap = fragment.getMap();
		inicializarFuncinesLocalizacion();
	}

	private void showGPSDisabledAlertToUser() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		// Not cancelable, so it closes only through one of its two buttons; the positive one opens
		// the system location settings.
		alertDialogBuilder.setMessage(getString(R.string.mensajeGPSDesactivado)).setCancelable(false)
				.setPositiveButton(getString(R.string.txtIrOpciones), new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						Intent callGPSSettingIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivity(callGPSSettingIntent);
						dialog.dismiss();
					}
				});
		alertDialogBuilder.setNegativeButton(getString(R.string.txtCancelar), new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				dialog.cancel();
			}
		});
		alert = alertDialogBuilder.create();
		alert.show();
	}

	/**
	 * Each lookup reads the value from column 3 of the first row for that constant name. When no
	 * row exists, the matching `cp` field keeps its previous value. When the value is empty,
	 * numeric fields become 0 and REGION and PERFIL stay unchanged. Numbers pass through
	 * formatearNumeroString.
	 */
	private void cargarConstantes() {
		List<String[]> lista = cp.db.select("select * from constantes where nombconstante = 'UNIDAD_MEDIDA'");
		if (lista.size() > 0) {
			if (lista.get(0)[3] != null && !lista.get(0)[3].equals("")) {
				// Only a value equal to METRO selects metres; any other non-empty value selects
				// miles.
				if (lista.get(0)[3].equals(Constantes.METRO)) {
					cp.unidadMedida = Constantes.METRO;
				} else {
					cp.unidadMedida = Constantes.MILLA;
				}
			} else {
				Locale localeActual = Locale.getDefault();
				// With no stored unit, the UK, Canada and US locales default to miles and every
				// other locale to metres.
				if (localeActual.equals(Locale.UK) || localeActual.equals(Locale.CANADA) || localeActual.equals(Locale.US)) {
					cp.unidadMedida = Constantes.MILLA;
				} else {
					cp.unidadMedida = Constantes.METRO;
				}
			}
		}
		lista = cp.db.select("select * from constantes where nombconstante = 'REGION'");
		if (lista.size() > 0) {
			if (lista.get(0)[3] != null && !lista.get(0)[3].equals("")) {
				cp.region = lista.get(0)[3];
			}
		}
		lista = cp.db.select("select * from constantes where nombconstante = 'PERFIL'");
		if (lista.size() > 0) {
			if (lista.get(0)[3] != null && !lista.get(0)[3].equals("")) {
				cp.perfil = lista.get(0)[3];
			}
		}
		lista = cp.db.select("select * from constantes where nombconstante = 'COBRO_DISTANCIA'");
		if (lista.size() > 0) {
			if (lista.get(0)[3] != null && !lista.get(0)[3].equals("")) {
				cp.cobroDistancia = IdiomaUtilerias.formatearNumeroString(lista.get(0)[3]);
			} else {
				cp.cobroDistancia = 0;
			}
		}
		lista = cp.db.select("select * from constantes where nombconstante = 'COBRO_SEGUNDOS'");
		if (lista.size() > 0) {
			if (lista.get(0)[3] != null && !lista.get(0)[3].equals("")) {
				cp.cobroSegundos = IdiomaUtilerias.formatearNumeroString(lista.get(0)[3]);
			} else {
				cp.cobroSegundos = 0;
			}
		}
		lista = cp.db.select("select * from constantes where nombconstante = 'TARIFA_PARCIAL'");
		if (lista.size() > 0) {
			if (lista.get(0)[3] != null && !lista.get(0)[3].equals("")) {
				cp.setTarifaParcial(IdiomaUtilerias.formatearNumeroString(lista.get(0)[3]));
			} else {
				cp.setTarifaParcial(0);
			}
		}
		lista = cp.db.select("select * from constantes where nombconstante = 'TARIFA_INICIAL'");
		if (lista.size() > 0) {
			if (lista.get(0)[3] != null && !lista.get(0)[3].equals("")) {
				cp.setTarifaInicial(IdiomaUtilerias.formatearNumeroString(lista.get(0)[3]));
			} else {
				cp.setTarifaInicial(0);
			}
		}
		lista = cp.db.select("select * from constantes where nombconstante = 'TARIFA_NOCTURNA'");
		if (lista.size() > 0) {
			if (lista.get(0)[3] != null && !lista.get(0)[3].equals("")) {
				cp.porcTarifaNocturna = IdiomaUtilerias.formatearNumeroString(lista.get(0)[3]);
			} else {
				cp.porcTarifaNocturna = 0;
			}
		}
		lista = cp.db.select("select * from constantes where nombconstante = 'TARIFA_NOCTURNA_DINERO'");
		if (lista.size() > 0) {
			if (lista.get(0)[3] != null && !lista.get(0)[3].equals("")) {
				cp.cantTarifaNocturna = IdiomaUtilerias.formatearNumeroString(lista.get(0)[3]);
			} else {
				cp.cantTarifaNocturna = 0;
			}
		}
		lista = cp.db.select("select * from constantes where nombconstante = 'COSTO_UNIDAD'");
		if (lista.size() > 0) {
			if (lista.get(0)[3] != null && !lista.get(0)[3].equals("")) {
				cp.costoUnidad = IdiomaUtilerias.formatearNumeroString(lista.get(0)[3]);
			} else {
				cp.costoUnidad = 0;
			}
		}
		lista = cp.db.select("select * from constantes where nombconstante = 'TARIFA_BASE'");
		if (lista.size() > 0) {
			if (lista.get(0)[3] != null && !lista.get(0)[3].equals("")) {
				cp.setTarifaBase(IdiomaUtilerias.formatearNumeroString(lista.get(0)[3]));
			} else {
				cp.setTarifaBase(0);
			}
		}
		lista = cp.db.select("select * from constantes where nombconstante = 'LONGITUD_TRAMO_INICIAL'");
		if (lista.size() > 0) {
			if (lista.get(0)[3] != null && !lista.get(0)[3].equals("")) {
				cp.longitudTramoInicial = IdiomaUtilerias.formatearNumeroString(lista.get(0)[3]);
			} else {
				cp.longitudTramoInicial = 0;
			}
		}
	}

	/**
	 * Only fixes with accuracy of 20 m or better move the map, extend the route and add distance.
	 * A worse fix only refreshes the address and leaves the previous position unchanged, so the
	 * next good fix measures from the last accepted one.
	 */
	private void updateWithNewLocation(Location location) {
		if (location != null) {
			if (location.getAccuracy() <= 20.0F) {
				if (cp.myMap != null) {
					if (cp.isMapaBloqueado) {
						cp.myMap.moveCamera(CameraUpdateFactory.newLatLng(
								new LatLng(location.getLatitude(), location.getLongitude())));
					}
					if (cp.activarTaximetro) {
						// The old polyline is removed and the whole route is re-added with the new
						// point, so the map holds a single route line.
						if (cp.line != null) {
							cp.line.remove();
						}
						cp.poly.add(new LatLng(location.getLatitude(), location.getLongitude()));
						cp.line = cp.myMap.addPolyline(cp.poly.width(5).color(Color.RED));
					}
				}
				cp.geoLatMsg = location.getLatitude();
				cp.geoLngMsg = location.getLongitude();
				
				// Positions are also kept in microdegrees (degrees × 1E6) because getDistance
				// takes truncated int microdegrees.
				cp.geoLat = location.getLatitude() * 1E06;
				cp.geoLng = location.getLongitude() * 1E06;
				double lat = location.getLatitude();
				double lng = location.getLongitude();
				
				cp.geoLatTw = lat;
				cp.geoLngTw = lng;
				if (cd == null || cd.isConnectingToInternet()) {
					reloadDireccion(lat, lng);
				}
				if (cp.activarTaximetro) {
					int[] posActual = {cp.geoLat.intValue(), cp.geoLng.intValue()};
					cp.posiciones.add(posActual);
					// A zero previous position means there is no earlier accepted fix yet, so the
					// first fix adds no distance.
					if (cp.geoLatAnt != 0 && cp.geoLngAnt != 0) {
						cp.distanciaTotal = cp.distanciaTotal + getDistance(cp.geoLatAnt.intValue(), cp.geoLngAnt.intValue(),
								cp.geoLat.intValue(), cp.geoLng.intValue(), cp.unidadMedida);
						// definimos el tipo de cobro parcial según la región
						if (cp.region.equals(Constantes.KOREA) || cp.region.equals(Constantes.DEFAULT_KOREA)) {
							if (cp.longitudTramoInicial <= cp.distanciaTotal) {
								cp.distanciaParcial = cp.distanciaParcial + getDistance(cp.geoLatAnt.intValue(), cp.geoLngAnt.intValue(),
										cp.geoLat.intValue(), cp.geoLng.intValue(), cp.unidadMedida);
							}
						} else {
							cp.distanciaParcial = cp.distanciaParcial + getDistance(cp.geoLatAnt.intValue(), cp.geoLngAnt.intValue(),
									cp.geoLat.intValue(), cp.geoLng.intValue(), cp.unidadMedida);
						}
					}
					// The charge check runs on every accurate fix while the meter is on, even the
					// first one that added no distance.
					if (cp.region.equals(Constantes.KOREA) || cp.region.equals(Constantes.DEFAULT_KOREA)) {
						cobrarDistanciaParcialKorea();
					} else {
						cobrarDistanciaParcial();
					}
				}
				// Saved as the previous position for the next fix's distance step.
				if (location != null) {
					cp.geoLatAnt = location.getLatitude() * 1E06;
					cp.geoLngAnt = location.getLongitude() * 1E06;
				}
			} else {
				if (cd == null || cd.isConnectingToInternet()) {
					double lat = location.getLatitude();
					double lng = location.getLongitude();
					reloadDireccion(lat, lng);
				}
			}
		}
	}

	/**
	 * Charges one tarifaParcial when the partial distance reaches cobroDistancia, then resets it
	 * to 0, which drops any excess. Example: cobroDistancia 200 and steps of 120 then 90 give 210,
	 * one charge, and the next segment starts at 0. With cobroDistancia 0, every accurate fix
	 * charges.
	 */
	private void cobrarDistanciaParcial() {
		if (cp.distanciaParcial >= cp.cobroDistancia) {
			cp.totalPagar = cp.totalPagar + cp.getTarifaParcial();
			cp.distanciaParcial = 0;
			cp.tiempoRecorrido = 0;
		}
	}

	/**
	 * Like cobrarDistanciaParcial, but nothing is charged until the total distance has reached
	 * longitudTramoInicial.
	 */
	private void cobrarDistanciaParcialKorea() {
		if (cp.longitudTramoInicial <= cp.distanciaTotal && cp.distanciaParcial >= cp.cobroDistancia) {
			cp.totalPagar = cp.totalPagar + cp.getTarifaParcial();
			cp.distanciaParcial = 0;
			cp.tiempoRecorrido = 0;
		}
	}

	/**
	 * Haversine great-circle distance between two points given in microdegrees (degrees × 1E6,
	 * truncated to int). The result is in meters when unidadMedida equals METRO and in miles for
	 * any other value, because only the earth radius changes. Example: 0 to 1000 in latitude is
	 * 0.001°, so 6371000 × 0.001 × π/180 ≈ 111 m, or about 0.069 miles.
	 */
	public static double getDistance(int lat_a, int lng_a, int lat_b, int lon_b, String unidadMedida) {
		double radius = 0.0;
		// si lo quiero en metros
		if (unidadMedida.equals(Constantes.METRO)) {
			radius = 6371000;
		} else {
			// si lo quiero en millas
			radius = 3958.75;
		}
		// Dividing by a double literal keeps the fractional degrees; integer division would drop
		// them.
		double lat1 = lat_a / 1000000.0;
		double lat2 = lat_b / 1000000.0;
		double lon1 = lng_a / 1000000.0;
		double lon2 = lon_b / 1000000.0;
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		// Central angle in radians from the haversine value; multiplying by the radius gives the
		// arc length.
		double c = 2 * Math.asin(Math.sqrt(a));
		return radius * c;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putAll(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the shared database, the ad view and the taximeter service before the
		// process-exit decision below.
		if (cp.db != null) {
			cp.db.close();
		}
		if (adView != null) {
			adView.removeAllViews();
			adView.destroy();
		}
		matarServicio();
		// A configuration change, such as rotating the device, recreates the activity and the trip
		// goes on; any other destroy ends the whole process.
		if (!getActivity().isChangingConfigurations()) {
			getActivity().finish();
			System.exit(0);
		}
	}

	/**
	 * Reverse-geocodes a position on a background thread and then rewrites the distance and
	 * address rows on the UI thread. An IOException from the Geocoder yields an empty address.
	 */
	private void reloadDireccion(Double lat, Double lng) {
		AsyncTask<Double, Void, String> task = new AsyncTask<Double, Void, String>() {
			@Override
			protected String doInBackground(Double... params) {
				String s = "";
				try {
					double lat = params[0];
					double lng = params[1];
					Geocoder gcd = new Geocoder(getActivity(), Locale.getDefault());
					List<Address> addresses = gcd.getFromLocation(lat, lng, 1);
					StringBuilder sb = new StringBuilder();

					if (addresses.size() > 0) {
						Address address = addresses.get(0);
						int orientacion = getActivity().getResources().getConfiguration().orientation;
						// Portrait joins the address lines with newlines and no trailing break;
						// landscape joins them with spaces, leaving a trailing one.
						for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
							if (address.getAddressLine(i) != null) {
								if (orientacion == Configuration.ORIENTATION_PORTRAIT) {
									sb.append((address.getAddressLine(i) == null) ? "" : address.getAddressLine(i))
											.append((address.getMaxAddressLineIndex() == i) ? "" : "\n");
								} else {
									sb.append((address.getAddressLine(i) == null) ? "" : address.getAddressLine(i)).append(" ");
								}
							}
						}

						String ubicacion;
						String calle = address.getThoroughfare();
						// For a Spanish locale, the locality is the second address line cut at its
						// first comma; otherwise it is the sublocality or, if that is null, the
						// sub-admin area. It is paired with the street name in cp.localidad.
						if (Locale.getDefault().getLanguage().equals("es")) {
							ubicacion = (address.getAddressLine(1) != null && !address.getAddressLine(1).trim().equals("")) ? address
									.getAddressLine(1) : "";
							ubicacion = ubicacion.split(",")[0];
						} else {
							ubicacion = (address.getSubLocality() != null) ? address.getSubLocality() : address.getSubAdminArea();
						}
						cp.localidad = ubicacion + ", " + calle;
					}
					final String dir = sb.toString();

					// The share intent is posted to the UI thread from the worker, carrying the
					// address text and a map link built from the latest coordinates.
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setShareIntent(dir + " " + "http://maps.google.com/maps?" + "saddr=" + cp.geoLatMsg + "," + cp.geoLngMsg);
						}
					});
					s = sb.toString();
				} catch (IOException e) {}
				return s;
			}

			@Override
			protected void onPostExecute(String result) {
				txtCargandoDatos.setText("");
				try {
					if (getActivity() != null) {
						// With the meter on, the list order is time, cost, distance, address.
						// Removing index 2 twice drops distance and address; inserting the address
						// and then the distance at 2 restores that order. With the meter off, the
						// first three rows are removed and address then distance are inserted at
						// 0.
						if (mAdapter.getCount() > 0
								&& mAdapter.getItem(mAdapter.getCount() - 1) != null) {
							if (cp.activarTaximetro) {
								// dir
								String strAnterior = mAdapter.getItem(2);
								mAdapter.remove(strAnterior);
								String strAnterior1 = mAdapter.getItem(2);
								mAdapter.remove(strAnterior1);

								mAdapter.insert(getString(R.string.txtDireccion) + ": " + result, 2);
								if (Constantes.METRO.equals(cp.unidadMedida)) {
									mAdapter.insert(getText(R.string.txtDistanciaRecorrida) + ": "
											+ IdiomaUtilerias.formatearNumeroEntero(cp.distanciaTotal) + " "
											+ getString(R.string.txtUnidadMetroRed), 2);
								} else {
									mAdapter.insert(getText(R.string.txtDistanciaRecorrida) + ": "
											+ IdiomaUtilerias.formatearNumero(cp.distanciaTotal) + " "
											+ getString(R.string.txtUnidadMillaRed), 2);
								}
							} else {
								String strAnterior = mAdapter.getItem(0);
								mAdapter.remove(strAnterior);
								String strAnterior1 = mAdapter.getItem(0);
								mAdapter.remove(strAnterior1);
								String strAnterior2 = mAdapter.getItem(0);
								mAdapter.remove(strAnterior2);

								mAdapter.insert(getString(R.string.txtDireccion) + ": " + result, 0);
								if (Constantes.METRO.equals(cp.unidadMedida)) {

									mAdapter.insert(getText(R.string.txtDistanciaRecorrida) + ": "
											+ IdiomaUtilerias.formatearNumeroEntero(cp.distanciaTotal) + " "
											+ getString(R.string.txtUnidadMetroRed), 0);
								} else {
									mAdapter.insert(getText(R.string.txtDistanciaRecorrida) + ": "
											+ IdiomaUtilerias.formatearNumero(cp.distanciaTotal) + " "
											+ getString(R.string.txtUnidadMillaRed), 0);
								}
							}
						} else {
							// An empty list is built from scratch: time and cost come first only
							// while the meter is on, then distance, then address last.
							mAdapter.clear();
							if (cp.activarTaximetro) {
								strPrecio = IdiomaUtilerias.formatearNumero(cp.totalPagar);
								mAdapter.add(getText(R.string.txtTiempo) + ": " + cp.getTiempoRecorrido());
								mAdapter.add(getText(R.string.txtCostoActual2) + ": $" + strPrecio);
								if (Constantes.METRO.equals(cp.unidadMedida)) {
									mAdapter.add(getText(R.string.txtDistanciaRecorrida) + ": "
											+ IdiomaUtilerias.formatearNumeroEntero(cp.distanciaTotal) + " "
											+ getString(R.string.txtUnidadMetroRed));
								} else {
									mAdapter.add(getText(R.string.txtDistanciaRecorrida) + ": "
											+ IdiomaUtilerias.formatearNumero(cp.distanciaTotal) + " "
											+ getString(R.string.txtUnidadMillaRed));
								}
							}
							mAdapter.add(getString(R.string.txtDireccion) + ": " + result);
						}
					}
				} catch (Exception e) {
					// If any index step above throws, the list is rebuilt the same way as when it
					// was empty, provided the fragment is still attached.
					if (getActivity() != null) {
						mAdapter.clear();
						if (cp.activarTaximetro) {
							strPrecio = IdiomaUtilerias.formatearNumero(cp.totalPagar);
							mAdapter.add(getText(R.string.txtTiempo) + ": " + cp.getTiempoRecorrido());
							mAdapter.add(getText(R.string.txtCostoActual2) + ": $" + strPrecio);
							if (Constantes.METRO.equals(cp.unidadMedida)) {
								mAdapter.add(getText(R.string.txtDistanciaRecorrida) + ": "
										+ IdiomaUtilerias.formatearNumeroEntero(cp.distanciaTotal) + " "
										+ getString(R.string.txtUnidadMetroRed));
							} else {
								mAdapter.add(getText(R.string.txtDistanciaRecorrida) + ": "
										+ IdiomaUtilerias.formatearNumero(cp.distanciaTotal) + " "
										+ getString(R.string.txtUnidadMillaRed));
							}
						}
						mAdapter.add(getString(R.string.txtDireccion) + ": " + result);
					}
				}
			}
		};
		task.execute(lat, lng);
	}

	/**
	 * Asks for confirmation before leaving. On yes, it closes the database and the ad, clears the
	 * trip notification, stops the service and ends the process. On no, the dialog just closes.
	 */
	public void onBackPressed() {
		new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(getString(R.string.txtTituloSalir)).setMessage(getString(R.string.txtQuiereSalir))
				.setPositiveButton(getString(R.string.txtOpcSi), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (cp.db != null) {
							cp.db.close();
						}
						if (adView != null) {
							adView.destroy();
						}
						if (cp.mNotificationManager != null) {
							limpiarNotificaciones();
						}
						matarServicio();
						getActivity().finish();
						System.exit(0);
					}
				}).setNegativeButton(getString(R.string.txtOpcNO), null).show();
	}

	private void limpiarNotificaciones() {
		cp.mNotificationManager.cancel(Constantes.NOTIFICACION_ID);
	}

	/**
	 * Both steps are needed: unbinding releases this fragment's binding, and stopService ends a
	 * service that was also started. A bound service is not destroyed while a client remains
	 * bound.
	 */
	private void matarServicio() {
		if (mBounded) {
			getActivity().unbindService(mConnection);
			mBounded = false;
		}
		getActivity().stopService(new Intent(getActivity(), ServicioTaximetro.class));
	}

	/**
	 * List rows are plain "label: value" strings; the label picks the row icon.
	 */
	private class DatosViajeAdapter extends ArrayAdapter<String> {
		private LayoutInflater mInflater;

		public DatosViajeAdapter(Context context) {
			super(context, android.R.layout.simple_list_item_1);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused; a row whose label matches none of the four labels keeps
			// whatever icon the recycled view had.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_item_mapa, null);
			}
			String item = getItem(position);
			// The label is the text before the first colon, so the address or value may itself
			// contain colons, but the label strings must not.
			String tipoDato = item.split(":")[0];
			TextView txtDatosViaje = (TextView) convertView.findViewById(R.id.txtDatosViaje);
			txtDatosViaje.setText(item);
			SmartImageView icon = (SmartImageView) convertView.findViewById(R.id.iconDatosViaje);
			Bitmap bmp;
			if (tipoDato.equals(getString(R.string.txtDistanciaRecorrida))) {
				bmp = BitmapFactory.decodeResource(getResources(), R.drawable.icondistancia);
				icon.setImageBitmap(bmp);
			}
			if (tipoDato.equals(getString(R.string.txtDireccion))) {
				bmp = BitmapFactory.decodeResource(getResources(), R.drawable.iconubicacion);
				icon.setImageBitmap(bmp);
			}
			if (tipoDato.equals(getString(R.string.txtCostoActual2))) {
				bmp = BitmapFactory.decodeResource(getResources(), R.drawable.icondolar);
				icon.setImageBitmap(bmp);
			}
			if (tipoDato.equals(getString(R.string.txtTiempo))) {
				bmp = BitmapFactory.decodeResource(getResources(), R.drawable.relojicon);
				icon.setImageBitmap(bmp);
			}
			return convertView;
		}

	}

	/**
	 * Does nothing until a share action provider has been set in the shared state.
	 */
	private void setShareIntent(String direccion) {
		if (cp.mShareActionProvider != null) {
			cp.mShareActionProvider.setShareIntent(createShareIntent(direccion));
		}
	}

	/**
	 * Builds a plain-text ACTION_SEND intent whose text is the address with its map link.
	 */
	private Intent createShareIntent(String direccion) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, direccion);
		return shareIntent;
	}
}
