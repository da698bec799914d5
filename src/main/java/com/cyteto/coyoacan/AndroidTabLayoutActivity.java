/*
 * Hosts the app's three tabs (maps, start and Twitter) in a ViewPager driven by action-bar tabs,
 * and keeps session-wide state in the CtrlPosicionamiento singleton. onStart attaches the
 * analytics tracker and makes a new session id, and onCreate holds a dim-screen wake lock and
 * links tabs and pages both ways. Each tab selection logs an entry event for the new screen and an
 * exit event, with elapsed time, for the screen named in pantallaOrigen. Exiting through the menu
 * or the back dialog closes the database, clears the notification, stops the taximeter service and
 * kills the process.
 */
package com.cyteto.coyoacan;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ShareActionProvider;

import com.bugsense.trace.BugSenseHandler;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class AndroidTabLayoutActivity extends FragmentActivity implements ActionBar.TabListener {

    private ViewPager viewPager;
    private TabsPagerAdapter mAdapter;
    private ActionBar actionBar;
    /**
     * Singleton shared with the fragments; this activity sets the tracker, session id, precision
     * flag, wake lock and share provider on it.
     */
    CtrlPosicionamiento cp = CtrlPosicionamiento.getInstance();

    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance(getBaseContext()).activityStart(this);
        cp.tracker = EasyTracker.getInstance(this);
        // Reset on every start, not only when the activity is created.
        cp.precisionAlcanzada = false;
        Random tmpRand = new Random();
        // The id is the default locale followed by the first five digits of a random non-negative
        // long, e.g. "es_MX" plus "48213"; it prefixes every screen-flow event.
        cp.idSession = Locale.getDefault() + 
        		String.valueOf(Math.abs(tmpRand.nextLong())).substring(0,5);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(getBaseContext()).activityStop(this);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BugSenseHandler.initAndStartSession(getApplicationContext(), 
                        "YOUR_BUGSENSE_API_KEY");     
        setContentView(R.layout.main);
        
        //Evita que se apague el dispositivo mientras la app está activa
        PowerManager pm = (PowerManager) 
           getSystemService(Context.POWER_SERVICE);
        // Keeps the screen on, dimmed. It is released on the menu exit path and when the activity
        // is created again, e.g. after rotating the device; the other exit paths end the process
        // with System.exit.
        if (cp.mWakeLock != null && cp.mWakeLock.isHeld())
            cp.mWakeLock.release();
        // Replaces any previous lock in the singleton, so at most one lock from this code is held.
        cp.mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
        cp.mWakeLock.acquire();

        // Initilization
        viewPager = (ViewPager) findViewById(R.id.pager);
        actionBar = getActionBar();
        // Page positions must match the tab order added below, since each listener maps one index
        // directly to the other.
        mAdapter = new TabsPagerAdapter(getSupportFragmentManager());

        viewPager.setAdapter(mAdapter);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        //Agregado los nombres de los tabs
        actionBar.addTab(actionBar.newTab().setText(getString(R.string.tab_mapas))
                .setTabListener(this));

        actionBar.addTab(actionBar.newTab().setText(getString(R.string.tab_inicio))
                .setTabListener(this));
        
        actionBar.addTab(actionBar.newTab().setText(getString(R.string.tab_twitter))
                .setTabListener(this));

        /**
         *  On swiping the viewpager make respective tab selected
         */
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Swiping selects the matching tab, which calls onTabSelected; that in turn sets the
            // pager to the page it is already on.
            @Override
            public void onPageSelected(int position) {
                // on changing the page
                // make respected tab selected
                actionBar.setSelectedNavigationItem(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        
        
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		// The share provider is kept in the singleton so setShareIntent can replace the intent
		// later.
		getMenuInflater().inflate(R.menu.activity_launcher, menu);
	    
		// Locate MenuItem with ShareActionProvider
	    MenuItem item = menu.findItem(R.id.menu_item_share);
	    
	    // Fetch and store ShareActionProvider
	    cp.mShareActionProvider = (ShareActionProvider) item.getActionProvider();
	    
	    // Set file with share history to the provider and set the share intent.
	    cp.mShareActionProvider.setShareHistoryFileName("share_history.xml");
	    // The first share intent carries only the fixed "no address" text.
	    cp.mShareActionProvider.setShareIntent(createShareIntent());
	    return true;
	}
	
	/**
	 * Every item, including unknown ones, is reported as handled.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		//Handle presses on the action bar items
	    switch (item.getItemId()) {
	    case R.id.menu_salir:
			if(cp.db!=null)
				cp.db.close();
	    	if(cp.mNotificationManager!=null)
		    	limpiarNotificaciones();
	    	// A failure to release is only reported to BugSense, so the exit still goes ahead.
	    	try{
		    	if(cp.mWakeLock!=null && cp.mWakeLock.isHeld())
		    		cp.mWakeLock.release();
	    	}catch(Exception ex){
	    		BugSenseHandler.sendException(ex);
	    	}
			matarServicio();
			finish();
			System.exit(0);
		    return true;
	    case R.id.menu_politica_privacidad:
	        Intent intent = new Intent(this, ActividadPrivacidad.class);
	        startActivity(intent);
	        return true;
	    case R.id.menu_support:
	        Intent intentSupport = new Intent(this, ActividadSupport.class);
	        startActivity(intentSupport);	    
	        return true;
	    case R.id.menu_configuracion:
	        Intent intentOpciones = new Intent(this,ActividadOpciones.class);
	        startActivity(intentOpciones);
	        return true;
	    default:
	    	return true;
	    }
	}

    /**
     * @category Limpia las notificaciones que han sido lanzadas
     */
	private void limpiarNotificaciones(){
		cp.mNotificationManager.cancel(Constantes.NOTIFICACION_ID);
	}
	
    /**
	 * Detecta cuando se usa el botón de "Atrás"
    */
    public void onBackPressed() {
        // Replaces the default back behavior with a yes/no dialog. "Yes" runs the same cleanup as
        // the menu exit, except releasing the wake lock.
        new AlertDialog.Builder(this)
           .setIcon(android.R.drawable.ic_dialog_alert)
           .setTitle(getString(R.string.txtTituloSalir))
           .setMessage(getString(R.string.txtQuiereSalir))
           .setPositiveButton(getString(R.string.txtOpcSi), 
           // Set up a positive button 
           new DialogInterface.OnClickListener() { 
               public void onClick(DialogInterface dialog, int which) {
					if(cp.db!=null)
						cp.db.close();
			    	if(cp.mNotificationManager!=null)
				    	limpiarNotificaciones();
					matarServicio();
					finish();
					System.exit(0);
               } 
          }).setNegativeButton(getString(R.string.txtOpcNO), null).show(); 	       
    } 

	/**
	 * @categoy Mata el servicio del taximetro
	 */
	private void matarServicio(){
		// Stops the service through the application context.
		getApplicationContext().stopService(
			new Intent(this,ServicioTaximetro.class));
	}
    
    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {

        // on tab selected
        // show respected fragment view
        if (tab.getText().toString().equals(getString(R.string.tab_mapas))){
        	enviarMsgLog(Constantes.EVT_MAPA);
        	EasyTracker tracker = EasyTracker.getInstance(this);
    		tracker.set("&cd", "Fragmento Mapas");
    		tracker.send(MapBuilder.createAppView().build());
        }else if (tab.getText().toString().equals(getString(R.string.tab_inicio))){
        	enviarMsgLog(Constantes.EVT_TAXIMETRO);
        	EasyTracker tracker = EasyTracker.getInstance(this);
    		tracker.set("&cd", "Fragmento Taximetro");
    		tracker.send(MapBuilder.createAppView().build());
        }else if (tab.getText().toString().equals(getString(R.string.tab_twitter))){
        	enviarMsgLog(Constantes.EVT_TWITTER);
        	EasyTracker tracker = EasyTracker.getInstance(this);
    		tracker.set("&cd", "Fragmento Twitter");
    		tracker.send(MapBuilder.createAppView().build());
        }

        // The pager follows the tab, which covers taps as well as swipes.
        viewPager.setCurrentItem(tab.getPosition());
    }
	
	/**
	 * Sends the entry event for the new screen, then an exit event for cp.pantallaOrigen with time
	 * since cp.tiempoInicio. Both values are set by the fragments, for example in
	 * ActividadTwitter.onResume, not by this method. An empty origin skips the exit event.
	 */
	private void enviarMsgLog(String pantallaEntrada) {
		try{
    		cp.tracker = EasyTracker.getInstance(this);
		    cp.tracker.send(MapBuilder.createEvent(pantallaEntrada,
		        Constantes.FLUJO_PANTALLA, 
		        cp.idSession + " " + 
		            ManejaFecha.getFechaHoraFormatada(
				    Constantes.FORMATO_DATE_TRACKING,new Date()) + 
			    		" Entrada",null).build());
		    if(!cp.pantallaOrigen.equals(""))
			    cp.tracker.send(MapBuilder.createEvent(cp.pantallaOrigen,
		          Constantes.FLUJO_PANTALLA, cp.idSession + " " + 
		          ManejaFecha.getFechaHoraFormatada(
				  Constantes.FORMATO_DATE_TRACKING,new Date()) + 
			      " Salida"+
			      Utilerias.calculaTiempoPantalla(cp.tiempoInicio),null).build());
		}catch (Exception e1) {
		    // Any failure while building or sending the events is logged as an exception event
		    // under the screen being entered.
		    cp.tracker.send(MapBuilder.createEvent(pantallaEntrada,Constantes.EX_TRACKING, 
		    		"TabsPagerAdapter.enviarMsgLog: " + e1.getMessage(),null).build());
		}
	}

	@Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }
	
    // Call to update the share intent
    private void setShareIntent(Intent shareIntent) {
        // The provider is null until onCreateOptionsMenu has run.
        if (cp.mShareActionProvider != null)
            cp.mShareActionProvider.setShareIntent(shareIntent);
    }
    
    /**
     * @categoy Crea el intent que maneja el
     *          compartir la ubicación actual
     */
    private Intent createShareIntent() {
        //Create an ACTION_SEND Intent
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        // Plain text, so any app that accepts text/plain can receive the share.
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.txtSinDireccion));
        return shareIntent;
   }
}
