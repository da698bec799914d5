/*
 * Runs a foreground taxi meter whose trip state lives entirely in the shared CtrlPosicionamiento
 * singleton, where other code reads it. GPS fixes arrive through locationListener into
 * updateWithNewLocation, which adds distance and charges a fare increment each time partial
 * distance reaches its threshold. A timer task ticks once a second into empezarValidarTaximetro,
 * which counts elapsed time and charges when partial time reaches its threshold. For the Korea
 * regions neither kind of charge is made until distanciaTotal reaches longitudTramoInicial.
 * onCreate must have a location manager before iniciarGPS, and onDestroy cancels the task and
 * removes the listener.
 */
package com.cyteto.coyoacan;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.bugsense.trace.BugSenseHandler;
import com.google.android.gms.maps.model.LatLng;

import java.util.Timer;
import java.util.TimerTask;

public class ServicioTaximetro extends Service {

    private Location miLocation = null;
    /**
     * Static, so one timer thread serves every instance; it is never cancelled itself, only the
     * task.
     */
    private static Timer timer = new Timer();
    /**
     * Made per instance because a cancelled TimerTask cannot be scheduled again; a recreated
     * service gets a new one.
     */
    private TimerTask tarea = new mainTask();
    CtrlPosicionamiento cp = CtrlPosicionamiento.getInstance();

    public class LocalBinder extends Binder {
        ServicioTaximetro getService() {
            return ServicioTaximetro.this;
        }
    }

    @Override
    public void onCreate() {
        BugSenseHandler.initAndStartSession(getApplicationContext(), "YOUR_BUGSENSE_API_KEY");
        // Reset so the flag only turns true again after a GPS fix received by this instance.
        cp.precisionAlcanzada = false;
        if (cp.locationManager == null)
            cp.locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // If requesting updates throws, onCreate returns early: no notification, no
        // startForeground and no timer task.
        try {
            iniciarGPS();
        } catch (Exception e) {
            BugSenseHandler.sendException(e);
            return;
        }
        inicializarNotificaciones();
        // No initial delay and a 1000 ms period, so tiempoRecorrido and tiempoTotal count seconds.
        timer.scheduleAtFixedRate(tarea, 0, 1000);
    }

    // The binder we give out to clients - NOTE: localService should only be used when service runs in the same process as it's clients.
    private final IBinder mBinder = new LocalBinder();
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("LocalService", "Received start id " + startId + ": " + intent);
        // We want this service to continue running until it is explicitly stopped, so return sticky.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // The static timer outlives the service: its task and the GPS listener end here.
        tarea.cancel();
        pararGPS();
    }

    // Synchronized with empezarValidarTaximetro: both update the trip counters and the fare, from
    // the main thread and from the timer thread.
    private synchronized void updateWithNewLocation(Location location) {
        if (location != null) {
            miLocation = location;
            // Fixes less accurate than 20 are kept in miLocation but never move the meter or the
            // previous point.
            if (location.getAccuracy() <= 20){
                // Network or other providers can feed the meter, but only a GPS fix sets
                // precisionAlcanzada.
                if (location.getProvider().equals(LocationManager.GPS_PROVIDER))
                    cp.precisionAlcanzada = true;
                if (cp.activarTaximetro)
                    cp.poly.add(new LatLng(location.getLatitude(), location.getLongitude()));
                cp.geoLatMsg = location.getLatitude();
                cp.geoLngMsg = location.getLongitude();
                // Coordinates are kept scaled by 1E6 and truncated to int below, e.g. 19.3456789
                // becomes 19345678.
                cp.geoLat = (location.getLatitude() * 1E6);
                cp.geoLng = (location.getLongitude()  * 1E6);
                if (cp.activarTaximetro) {
                    int[] posActual = new int[2];
                    posActual[0] = cp.geoLat.intValue();
                    posActual[1] = cp.geoLng.intValue();
                    cp.posiciones.add(posActual);
                    // A zero previous coordinate means no previous point, so this fix adds no
                    // distance.
                    if (cp.geoLatAnt != 0d && cp.geoLngAnt != 0d) {
                        cp.distanciaTotal = cp.distanciaTotal  + getDistance(cp.geoLatAnt.intValue(), cp.geoLngAnt.intValue(),
                                                                               cp.geoLat.intValue(), cp.geoLng.intValue(),
                                                                               cp.unidadMedida);
                        // Korea regions add to distanciaParcial only once distanciaTotal has
                        // reached longitudTramoInicial.
                        if (cp.region.equals(Constantes.KOREA) || cp.region.equals(Constantes.DEFAULT_KOREA)) {
                            if (cp.longitudTramoInicial <= cp.distanciaTotal) {
                                cp.distanciaParcial = cp.distanciaParcial  + getDistance(cp.geoLatAnt.intValue(), cp.geoLngAnt.intValue(),
                                        cp.geoLat.intValue(), cp.geoLng.intValue(), cp.unidadMedida);
                            }
                        } else {
                            cp.distanciaParcial = cp.distanciaParcial  + getDistance(cp.geoLatAnt.intValue(), cp.geoLngAnt.intValue(),
                                    cp.geoLat.intValue(), cp.geoLng.intValue(), cp.unidadMedida);
                        }
                    }
                    if (cp.region.equals(Constantes.KOREA) || cp.region.equals(Constantes.DEFAULT_KOREA))
                        cobrarDistanciaParcialKorea();
                    else
                        cobrarDistanciaParcial();
                }
                if (location != null) {
                    // Updated after every accurate fix even while the meter is off, so the first
                    // leg after activation starts from the last accurate fix.
                    cp.geoLatAnt = location.getLatitude() * 1E6;
                    cp.geoLngAnt = location.getLongitude() * 1E6;
                }
            }
        }
    }

    /**
     * Runs on the timer thread every second; it does nothing unless both activarGPS and
     * activarTaximetro are set.
     */
    public synchronized void empezarValidarTaximetro() {
        if (cp.activarGPS && cp.activarTaximetro) {
            if (cp.region.equals(Constantes.KOREA) || cp.region.equals(Constantes.DEFAULT_KOREA))
                iniciarTaximetroKorea();
            else
                iniciarTaximetroDefault();
        }
    }

    private void cobrarDistanciaParcial() {
        // One increment per crossing, and any overshoot is dropped: with cobroDistancia 250 and
        // distanciaParcial 262, one tarifa is added and distanciaParcial goes to 0. Resetting
        // tiempoRecorrido also restarts the time count.
        if (cp.distanciaParcial >= cp.cobroDistancia)  {
            cp.totalPagar = cp.totalPagar + cp.getTarifaParcial();
            cp.distanciaParcial = 0;
            cp.tiempoRecorrido = 0;
        }
    }

    private void cobrarDistanciaParcialKorea() {
        if (cp.longitudTramoInicial <= cp.distanciaTotal) {
            if (cp.distanciaParcial >= cp.cobroDistancia) {
                cp.totalPagar = cp.totalPagar + cp.getTarifaParcial();
                cp.distanciaParcial = 0;
                cp.tiempoRecorrido = 0;
            }
        }
    }

    /**
     * Haversine great-circle distance between two microdegree points, in metres when unidadMedida
     * equals Constantes.METRO, otherwise in miles (3958.75 is the earth's radius in miles).
     */
    public static double getDistance(int lat_a, int lng_a, int lat_b, int lon_b, String unidadMedida) {
        double radius = 6371000;
        if (unidadMedida.equals(Constantes.METRO))
            radius = 6371000;
        else
            radius = 3958.75;
        double lat1 = lat_a / 1E6;
        double lat2 = lat_b / 1E6;
        double lon1 = lng_a / 1E6;
        double lon2 = lon_b / 1E6;

        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat/2) * Math.sin(dLat/2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon/2) * Math.sin(dLon/2);
        double c = 2 * Math.asin(Math.sqrt(a));
        return radius * c;
    }

    class mainTask extends TimerTask
    {
        public void run()
        {
            empezarValidarTaximetro();
        }
    }

    /**
     * With cobroSegundos 45, the 45th tick adds one tarifa and resets the partial counters; a
     * cobroSegundos of 0 turns off charging by time.
     */
    protected void iniciarTaximetroDefault() {
        cp.tiempoRecorrido++;
        cp.tiempoTotal++;
        if (cp.tiempoRecorrido >= cp.cobroSegundos && cp.cobroSegundos!= 0)  {
            cp.totalPagar = cp.totalPagar + cp.getTarifaParcial();
            cp.distanciaParcial = 0;
            cp.tiempoRecorrido = 0;
        }
    }

    protected void iniciarTaximetroKorea() {
        cp.tiempoRecorrido++;
        cp.tiempoTotal++;
        // Time keeps counting before the initial length is covered, so the first tick after
        // reaching it can charge at once if tiempoRecorrido is already past cobroSegundos.
        if (cp.longitudTramoInicial <= cp.distanciaTotal) {
            if (cp.tiempoRecorrido >= cp.cobroSegundos && cp.cobroSegundos != 0) {
                cp.totalPagar = cp.totalPagar + cp.getTarifaParcial();
                cp.distanciaParcial = 0;
                cp.tiempoRecorrido = 0;
            }
        }
    }

    /**
     * Last non-null fix regardless of accuracy, or null before any fix arrives.
     */
    public Location getLocation() {
        return miLocation;
    }

    public void pararGPS() {
        cp.locationManager.removeUpdates(locationListener);
    }

    public void iniciarGPS() throws Exception {
        // Asks cp.provider for updates at least 2000 ms and 10 apart; any failure is handled by
        // onCreate.
        cp.locationManager.requestLocationUpdates(cp.provider, 2000, 10, locationListener);
    }

    private final LocationListener locationListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            updateWithNewLocation(location);
        }
        public void onProviderDisabled(String provider){
            // The null is ignored by updateWithNewLocation, so disabling the provider leaves the
            // state unchanged.
            updateWithNewLocation(null);
        }
        public void onProviderEnabled(String provider){
        }
        public void onStatusChanged(String provider, int status,
                                    Bundle extras){
        }
    };

    private void inicializarNotificaciones() {
        //inicializar las notificaciones
        cp.mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        cp.mBuilder = new NotificationCompat.Builder(this.getApplicationContext())
                .setContentTitle(getString(R.string.app_name))
                .setSmallIcon(R.drawable.taxi)
                .setOngoing(true)
                .setWhen(0);

        Intent notificationIntent = new Intent(getApplicationContext(), AndroidTabLayoutActivity.class);
        // Brings an existing AndroidTabLayoutActivity to the front instead of starting a second
        // one.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        PendingIntent pendingIntent = PendingIntent.getActivity(this.getApplicationContext(),0, notificationIntent,0);
        cp.mBuilder.setContentIntent(pendingIntent);
        // The ongoing notification keeps the service in the foreground; its builder is stored in
        // cp so it can be reused.
        startForeground(Constantes.NOTIFICACION_ID, cp.mBuilder.build());
    }
}
