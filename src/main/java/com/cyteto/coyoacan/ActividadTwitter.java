/*
 * Lists recent tweets posted near the device's last known location, inside one tab of the app.
 * onCreateView reads the last location fix from the best enabled provider. updateWithNewLocation
 * stores its coordinates and a "place, street" text in the shared CtrlPosicionamiento singleton
 * and sets the title. reloadTimeLine then runs a Twitter search in the background, within 3 miles
 * of those coordinates, using the typed text or the place part of that text. TweetAdapter draws
 * each status with an age from calculaTiempoTranscurrido. The fragment's destroy and exit paths
 * stop the taximeter service, and outside a configuration change they end the process.
 */
package com.cyteto.coyoacan;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.util.Linkify;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.bugsense.trace.BugSenseHandler;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.loopj.android.image.SmartImageView;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import twitter4j.GeoLocation;
import twitter4j.Query;
import twitter4j.QueryResult;

public class ActividadTwitter extends ListFragment implements OnClickListener {

	private TweetAdapter mAdapter;
	/**
	 * Built once in onCreateView, and reused by the reload button to pick a location provider.
	 */
	private Criteria criteria = null;
	/**
	 * Shared singleton: this fragment writes the coordinates, locality and screen-timing fields,
	 * and reads the Twitter client, tracker, database and notification manager from it.
	 */
	CtrlPosicionamiento cp = CtrlPosicionamiento.getInstance();
    private View btnRecargar = null,btnAbrirTwitter = null;
    private TextView txtBuscar = null,txtTituloTweets = null;
    private AdView adView;

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
	}
	
    @Override
    public void onResume() {
        super.onResume();
        // Marks when this screen became visible and that it is the current screen. The tab
        // activity's enviarMsgLog later reads both to log an exit event with the time spent here.
        cp.tiempoInicio = Calendar.getInstance().getTimeInMillis();
        cp.pantallaOrigen = Constantes.EVT_TWITTER;
    }
	
	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	     super.onCreate(savedInstanceState);
	     
	     BugSenseHandler.initAndStartSession(getActivity(), 
	                     "YOUR_BUGSENSE_API_KEY");
	     
        View rootView = inflater.inflate(R.layout.layout_twitter,
                container, false);
        
        // Look up the AdView as a resource and load a request.
        adView = (AdView)rootView.findViewById(R.id.adViewTweet);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        
	    // Before the location update below, which sets the title through this field.
	    txtTituloTweets = (TextView)rootView.findViewById(R.id.txtTituloTweets);
	    // getBestProvider returns null when no provider is enabled, and getLastKnownLocation then
	    // throws. The catch only reports that failure, so the list, buttons and first reload below
	    // are still set up.
	    try{
		    if(criteria == null)
		    {
			    criteria = new Criteria();
				criteria.setAccuracy(Criteria.ACCURACY_FINE);
				criteria.setAltitudeRequired(false);
				criteria.setBearingRequired(false);
				criteria.setCostAllowed(true);
				criteria.setPowerRequirement(Criteria.POWER_LOW);
	        }
	        LocationManager locationManager = (LocationManager) getActivity().
	   		     getSystemService(Context.LOCATION_SERVICE);
	        String provider = locationManager.getBestProvider(criteria, true);
	        Location location = locationManager.getLastKnownLocation(provider);
	        // A null location changes nothing, so the search keeps whatever locality and
	        // coordinates the singleton already holds.
	        updateWithNewLocation(location,rootView);
	    }catch (Exception e) {
	    	cp.tracker.send(MapBuilder.createEvent(Constantes.EVT_TWITTER,
			       Constantes.EX_TRACKING, 
	    		    "ActividadTwitter.onCreateView::" + e.getCause(), null).build());
	    }
	    // The adapter must exist before reloadTimeLine, because its onPostExecute clears and
	    // refills it.
	    mAdapter = new TweetAdapter(getActivity());
	    setListAdapter(mAdapter);
	    
	    btnRecargar = rootView.findViewById(R.id.btnRecargarTweets);
	    btnAbrirTwitter = rootView.findViewById(R.id.btnAbrirTwitter);
	    btnRecargar.setOnClickListener(this);
	    btnAbrirTwitter.setOnClickListener(this);
	    
	    txtBuscar = (TextView)rootView.findViewById(R.id.txtBuscar);
		txtBuscar.setOnEditorActionListener(new OnEditorActionListener(){
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        boolean handled = false;
		        // Only the keyboard's search action is consumed; returning false for other actions
		        // leaves them to the field's default handling.
		        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
		        	buscarTweets();
		            handled = true;
		        }
		        return handled;
		    }
		});
	    // The first load normally finds the field empty, so it searches by locality.
	    reloadTimeLine();
	    return rootView;
	}
	
	/**
	 * Closes the keyboard first. The search term itself is read from txtBuscar inside the
	 * background task.
	 */
	public void buscarTweets(){
		txtBuscar.clearFocus();
		InputMethodManager in = (InputMethodManager) getActivity().
				getSystemService(Context.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(txtBuscar.getWindowToken(), 0);
        reloadTimeLine();
	}
	
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btnRecargarTweets){
			LocationManager locationManager = (LocationManager) 
	            getActivity().getSystemService(Context.LOCATION_SERVICE);
            String provider = locationManager.getBestProvider(criteria, true);
            // With no provider enabled there is no last location, and the search below uses the
            // last locality.
            Location location = provider == null ? null : locationManager.getLastKnownLocation(provider);
          	// The clicked button is passed as rootView, but the method only updates the
          	// txtTituloTweets field.
          	updateWithNewLocation(location,view);
          	reloadTimeLine();
		}else if (view.getId() == R.id.btnAbrirTwitter){
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, 
            			Uri.parse("https://twitter.com/"));
			startActivity(browserIntent);
		}
	}
	
	private void reloadTimeLine() {
	    // doInBackground runs off the UI thread and returns the statuses, and onPostExecute
	    // applies them on the UI thread. A null result means "leave the list unchanged".
	    AsyncTask<Void, Void, List<twitter4j.Status>> task = new AsyncTask<Void, Void, List<twitter4j.Status>>(){
	        @Override
	        protected List<twitter4j.Status> doInBackground(Void... params) {
	        	List<twitter4j.Status> status = null;
	        	try{
					// Without a locality there is no search and the task returns null.
					if(cp.localidad!=null && !cp.localidad.trim().equals("")){
						// The default term is the text before the first comma, e.g. locality
						// "Centro, Calle 5" gives "Centro".
						String colonia = cp.localidad.split(",")[0];
						String buscarPalabra = txtBuscar == null? "" 
								             : txtBuscar.getText().toString();
						if (buscarPalabra.trim().equals(""))
							buscarPalabra = colonia;
						
						Query query = new Query(buscarPalabra);
						// Limits results to a 3-mile radius around the coordinates stored by
						// updateWithNewLocation.
						query.geoCode(new GeoLocation(cp.geoLatTw, cp.geoLngTw), 3,"mi");
						QueryResult result = cp.mTwitter.search(query);
						status = result.getTweets();
					}
	        	}catch(Exception e){
	        	    cp.tracker.send(
			        MapBuilder.createEvent(Constantes.EVT_TWITTER,
			         Constantes.EX_TRACKING, 
	        		 "ActividadTwitter.reloadTimeLine::"+e.getCause(), null).build());
	        	}
	        	return status;
	        }
	        @Override
	        protected void onPostExecute(List<twitter4j.Status> result) {
	        	// An empty list still clears the view; only null keeps the previous tweets.
	        	if(result!=null){
	        		mAdapter.clear();
		            for (twitter4j.Status status : result) {
		            	if(status.getText().indexOf("I'm at")==-1)
		            		mAdapter.add(status);
		            }
		            try{
		                // ListFragment.getListView throws once the fragment's view is gone, which
		                // can happen if the search finishes late; the catch only reports it.
		                getListView().setSelection(0);
		            }catch(Exception e){
		        	    cp.tracker.send(
				        MapBuilder.createEvent(Constantes.EVT_TWITTER,
				         Constantes.EX_TRACKING, 
		        		 "ActividadTwitter.onPostExecute::"+e.getCause(), null).build());
		            }
	        	}
	        }
	    };

	    task.execute();
	}
	
	/**
	 * Gets the age by dropping the last three decimal digits of the millisecond difference, i.e.
	 * whole seconds. Example: 125000 ms gives "125", which is under 3600, so 125/60 = 2 plus the
	 * minutes suffix. Under 60 s it shows seconds, under 86400 hours, and otherwise the formatted
	 * date. An age under one second, or a negative one, cannot be parsed and yields the empty
	 * string.
	 */
	public CharSequence calculaTiempoTranscurrido(Date createdAt) {
		String tiempo = "";
		try{
			Date ahora = new Date();
			Date horaDiff = ManejaFecha.restarTiempo(ahora, createdAt);
			long tiempoMilis = horaDiff.getTime();
			String strTiempoMilis = String.valueOf(tiempoMilis);
			strTiempoMilis = strTiempoMilis.substring(0,strTiempoMilis.length()-3);
			long segundos = Long.parseLong(strTiempoMilis);
			tiempo = segundos<60? String.valueOf(segundos) + getString(R.string.txtTwitterSeg)
				: segundos<3600 ? String.valueOf(segundos/60) + getString(R.string.txtTwitterMin)
				: segundos<86400 ? String.valueOf((segundos/60)/60) + getString(R.string.txtTwitterHor)
				: ManejaFecha.getFechaHoraFormatada(Constantes.FORMATO_DATE_NODIAS,createdAt);
		}catch(Exception ex){
			// No operar.			
		}
		return tiempo;
	}

	private void updateWithNewLocation(Location location,View rootView) {
		if (location != null) {
			double lat = location.getLatitude();
			double lng = location.getLongitude();
			
			// Stored before geocoding, so a geocoder failure still moves the next search to the
			// new position, while the old locality text is kept.
			cp.geoLatTw = lat;
			cp.geoLngTw = lng;
			
    		Geocoder geocoder = new Geocoder(getActivity(),Locale.getDefault());
			try {
				// At most one address is asked for. An IOException, for example with no geocoding
				// service reachable, goes to the catch at the end.
				List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);
				if (addresses.size() > 0) {
					Address address = addresses.get(0);
					String ubicacion = "";
					// For Spanish, the place is the second address line up to its first comma
					// ("Centro, Ciudad" gives "Centro"), or empty when that line is missing. For
					// other languages it is the sublocality, falling back to the sub-admin area.
					if (Locale.getDefault().getLanguage().equals("es")){
						if(!(address.getAddressLine(1)==null) 
							 && !address.getAddressLine(1).trim().equals(""))
							ubicacion = address.getAddressLine(1);
						ubicacion = ubicacion.split(",")[0];
					}else{
						ubicacion = address.getSubLocality()==null? address.getSubAdminArea()
								                                  : address.getSubLocality();
					}
					
				    String calle = address.getThoroughfare();
					// reloadTimeLine later splits this at the first comma to get its default
					// search term.
					cp.localidad = ubicacion + ", " + calle;
					if (this.txtTituloTweets!=null){
						// Korean and Japanese put the locality before the title text; every other
						// language puts it after.
						if(Locale.getDefault().getLanguage().equals(
								Locale.KOREAN.toString()) ||
						   Locale.getDefault().getLanguage().equals(
									Locale.JAPANESE.toString())){
							txtTituloTweets.setText(cp.localidad + 
									" "+getString(R.string.tituloTwitter)+"?");
						}else{
							try{
								txtTituloTweets.setText(
										getString(R.string.tituloTwitter) + " "
										+ cp.localidad + "?");
							}catch(Exception e){
								Log.i("Actividad Twitter","Null pointer",e);
							}
						}
					}
				}
			} catch (IOException e) {
	        	cp.tracker.send(
	  	        MapBuilder.createEvent(Constantes.EVT_TWITTER,
			         Constantes.EX_TRACKING, 
	        		 "ActividadTwitter.updateWithNewLocation::"+e.getCause(), null).build());
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the shared database even on a configuration change.
		if(cp.db!=null)
			cp.db.close();
    	if (adView != null)  { 
            adView.removeAllViews(); 
            adView.destroy(); 
        }   
		// The taximeter service is stopped on every destroy, including a rotation.
		matarServicio();
		// A configuration change, such as rotating the device, recreates the activity and the trip
		// goes on; any other destroy ends the whole process.
		if (!getActivity().isChangingConfigurations()) {
			getActivity().finish();
			System.exit(0);
		}
	}
	
    /**
     * A plain method, not a Fragment callback, so it only runs when called. "Yes" releases shared
     * resources and kills the process; "No" only dismisses the dialog.
     */
    public void onBackPressed() {
        new AlertDialog.Builder(getActivity())
           .setIcon(android.R.drawable.ic_dialog_alert)
           .setTitle(getString(R.string.txtTituloSalir))
           .setMessage(getString(R.string.txtQuiereSalir))
           .setPositiveButton(getString(R.string.txtOpcSi), 
           // Set up a positive button 
           new DialogInterface.OnClickListener() { 
               public void onClick(DialogInterface dialog, int which) {
					if(cp.db!=null)
						cp.db.close();
			    	if (adView != null)  { 
			            adView.destroy(); 
			        }   
			    	if(cp.mNotificationManager!=null)
				    	limpiarNotificaciones();
					matarServicio();
					getActivity().finish();
					System.exit(0);
               } 
          }).setNegativeButton(getString(R.string.txtOpcNO), null).show(); 	       
    } 
         
    /**
     * @category Limpia las notificaciones que han sido lanzadas
     */
	private void limpiarNotificaciones(){
		cp.mNotificationManager.cancel(Constantes.NOTIFICACION_ID);
	}
	
	/**
	 * @categoy Mata el servicio del taximetro
	 */
	private void matarServicio(){
		getActivity().stopService(
			new Intent(getActivity(),ServicioTaximetro.class));
	}
    
	/**
	 * The built-in layout passed to super is never drawn, because getView always inflates
	 * list_item_tweet.
	 */
	private class TweetAdapter extends ArrayAdapter<twitter4j.Status> {

		private LayoutInflater mInflater;

		public TweetAdapter(Context context) {
			super(context, android.R.layout.simple_list_item_1);
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Am Anfang waren die Felder leer
			if (convertView == null) {
				// A row is inflated only when there is no recycled view to reuse.
				convertView = mInflater.inflate(R.layout.list_item_tweet, null);
			}
			
			twitter4j.Status item = getItem(position);
			TextView name = ((TextView) convertView.findViewById(R.id.name));
			name.setText(item.getUser().getName());
			
			TextView screenName = ((TextView) convertView.findViewById(R.id.screen_name));
			screenName.setText("@"+item.getUser().getScreenName());
			TextView tiempo = ((TextView) convertView.findViewById(R.id.hora_envio));
			tiempo.setText(calculaTiempoTranscurrido(item.getCreatedAt()));
			
			TextView text = ((TextView) convertView.findViewById(R.id.text));
			text.setText(item.getText());
			// Runs after setText, turning web links, emails, phone numbers and map addresses in
			// the tweet into clickable spans.
			Linkify.addLinks(text, Linkify.ALL);
			
			SmartImageView icon = (SmartImageView) convertView
					.findViewById(R.id.icon);
			// SmartImageView fetches the profile picture from its URL into the row.
			icon.setImageUrl(item.getUser().getProfileImageURL());

			return convertView;
		}
	}
}
