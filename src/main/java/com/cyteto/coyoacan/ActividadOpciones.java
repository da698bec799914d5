/*
 * An Android settings screen for taxi-meter style fare values, kept in a CONSTANTES table and
 * mirrored in the shared CtrlPosicionamiento instance. onCreate opens the database and copies the
 * stored constants into cp, then builds the unit, profile and region spinners and fills the fields
 * from cp. Picking a region rebuilds the profile spinner from perfil_tarifa rows and shows or
 * hides the Korea-only and Colombia-only fields. Picking a profile copies that row into the
 * fields. On back, the fields are compared with cp; if they differ, a dialog offers to save,
 * sometimes through PasswordDialog, and guardarDatos writes every constant, reloads cp and
 * finishes.
 */
package com.cyteto.coyoacan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class ActividadOpciones extends Activity {
	private TextView lblSignoCostoUnidad = null;
	private TextView txtCostoUnidad = null;
	private TextView lblCostoUnidad = null;
	private TextView lblPerfil=null;
	private TextView lblPesosCargInic = null;
	private TextView lblTarifaInicial = null;
	private TextView lblTarifaBaseKO = null;
	private TextView lblMonedaKO = null;
	private TextView txtTarifaBaseKO = null;
	private TextView lblCadaKO = null;
	private TextView txtMetrosKO = null;
	private TextView lblMetrosKO = null;
	private TextView lblUnidadMedida = null;
	private TextView txtCargoInicial = null;
	private TextView txtCargoParcial = null;
	private TextView txtCargoSeg = null;
	private TextView txtCargoDist = null;
	private TextView txtPorcTarifaNocturna = null;
	private TextView txtCantTarifaNocturna = null;
	private Spinner cboUnidades=null;
	private Spinner cboRegion=null;
	private Spinner cboPerfilCiudad=null;
	private CheckBox chkUsarPass = null;
	/**
	 * Backs the region adapter. llenarListaComboPaises always puts DEFAULT at index 0 and
	 * DEFAULT_KOREA at index 1, and inicializarComboRegiones selects by those fixed indexes.
	 */
	private List<ItemCombo> listaPaises = new ArrayList<ItemCombo>();
	/**
	 * Backs the profile adapter. cargarComboPerfilCiudad clears and refills this same list object.
	 * seleccionarPerfil finds the saved profile in it with indexOf, so the match depends on how
	 * ItemCombo.equals treats an item built with only an id.
	 */
	private List<ItemCombo> listaPerfiles = new ArrayList<ItemCombo>();
	/**
	 * Decides the password checkbox state from countUsers, and deletes stored users through borrar
	 * when the box is cleared before saving.
	 */
	UsuarioDAO usuarioDAO = new UsuarioDAO();
	/**
	 * Shared instance from getInstance. This activity reads and writes its db, region, perfil and
	 * fare fields, so other code that uses the instance sees changes made here.
	 */
	CtrlPosicionamiento cp = CtrlPosicionamiento.getInstance();
	
	@Override
	protected void onStart() {
		super.onStart();
		// Paired with activityStop in onStop so that the analytics session covers exactly the
		// visible lifetime of the screen.
		EasyTracker.getInstance(this).activityStart(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this); 
	} 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    // Starts crash reporting before the layout and database work, so failures in the steps
	    // below are captured.
	    BugSenseHandler.initAndStartSession(getApplicationContext(), "746911fc");
		setContentView(R.layout.layout_opciones);
		// The order matters: inicilizarBD opens cp.db and loads cp before the spinners read
		// cp.unidadMedida and cp.region. The profile spinner must exist before the region spinner,
		// because the region listener fills it. cargarCampos runs last because it reads both cp
		// and the unit spinner. Spinner selection callbacks arrive after layout, so the region and
		// profile listeners may refill the fields after this point.
		inicilizarBD();
		inicializarVistas();
		inicializarComboUnidadesMedida();
		inicializarComboPerfiles();
		inicializarComboRegiones();
		cargarCampos();
	}

	/**
	 * Starts with an empty adapter. The real profile list is installed by cargarComboPerfilCiudad
	 * once a region is selected.
	 */
	private void inicializarComboPerfiles() {
		cboPerfilCiudad = (Spinner)findViewById(R.id.cboPerfilCiudad);
		ArrayAdapter<ItemCombo> adapterPerfiles= new ArrayAdapter<ItemCombo>(this, android.R.layout.simple_spinner_dropdown_item, new ArrayList<ItemCombo>());
		adapterPerfiles.setDropDownViewResource (android.R.layout.simple_spinner_dropdown_item);
		cboPerfilCiudad.setAdapter(adapterPerfiles);
		cboPerfilCiudad.setOnItemSelectedListener(new MyOnItemSelectedListenerPerfilCiudad());
	}
	
	/**
	 * Fills the fields from the string columns of one perfil_tarifa row, in the column order used
	 * by cargarPerfilSeleccionado. tarifaBase and distInicial go to the Korea-only fields. Any
	 * unit other than Constantes.METRO selects the mile position.
	 */
	private void cargarCampos(String unidadMedida, String cargoInicial, String cargoParcial, String cobroXSeg, String cobroXDist, 
								String porcTarifaNoctura, String cantTarifaNocturna, String tarifaBase, String distInicial, String cobroMinimo, String costoUnidad) {
		
		if (unidadMedida.equals(Constantes.METRO)){
			cboUnidades.setSelection(Constantes.POSICION_METROS);
		}else{
			cboUnidades.setSelection(Constantes.POSICION_MILLAS);
		}
		txtCargoSeg.setText(cobroXSeg);
		txtCargoInicial.setText(cargoInicial);
		txtCargoParcial.setText(cargoParcial);
		txtPorcTarifaNocturna.setText(porcTarifaNoctura);
		txtCantTarifaNocturna.setText(cantTarifaNocturna);
		txtCostoUnidad.setText(costoUnidad);
		
		txtTarifaBaseKO.setText(tarifaBase);
		if (unidadMedida.equals(Constantes.METRO)){
			txtMetrosKO.setText(distInicial);
		}else{
			txtMetrosKO.setText(distInicial);
		}
		
    	if (unidadMedida.equals(Constantes.METRO)){
    		txtCargoDist.setText(cobroXDist);
    	}else{
    		txtCargoDist.setText(cobroXDist);
    	}
    	
    	// The unit labels follow the text of the selected spinner entry, so they change together
    	// with the setSelection call made just above.
    	if (cboUnidades.getSelectedItem().equals(getString(R.string.txtUnidadMetro))){
    		lblUnidadMedida.setText(R.string.txtUnidadMetro);
    	}else{
    		lblUnidadMedida.setText(R.string.txtUnidadMilla);
    	}
    	
    	if (cboUnidades.getSelectedItem().equals(getString(R.string.txtUnidadMetro))){
    		lblMetrosKO.setText(R.string.txtUnidadMetro);
    	}else{
    		lblMetrosKO.setText(R.string.txtUnidadMilla);
    	}
    	
    	// Hides the profile spinner when the selected region is the plain DEFAULT entry.
    	if ( ((ItemCombo) cboRegion.getSelectedItem()).getId().equals(Constantes.DEFAULT) ){
    		cboPerfilCiudad.setVisibility(View.GONE);
    		lblPerfil.setVisibility(View.GONE);
    	}
    	
	}
	
	/**
	 * Fills the fields from the values already loaded into cp. Seconds, and metric distances, are
	 * shown as whole numbers. Mile distances keep decimals. Setting the two night-fare fields
	 * fires their TextWatchers: a nonzero percentage zeroes the amount before the amount is set
	 * from cp, and a nonzero amount then zeroes the percentage, so at most one of the two ends up
	 * nonzero.
	 */
	private void cargarCampos(){
	
		
		txtCargoSeg.setText(IdiomaUtilerias.formatearNumeroEntero(cp.cobroSegundos));
		txtCargoInicial.setText(IdiomaUtilerias.formateaSoloDec(cp.getTarifaInicialNormal()));
		txtCargoParcial.setText(IdiomaUtilerias.formateaSoloDec(cp.getTarifaParcialNormal()));
		txtPorcTarifaNocturna.setText(IdiomaUtilerias.formateaSoloDec(cp.porcTarifaNocturna));
		txtCantTarifaNocturna.setText(IdiomaUtilerias.formateaSoloDec(cp.cantTarifaNocturna));
		txtCostoUnidad.setText(IdiomaUtilerias.formateaSoloDec(cp.costoUnidad));
		txtTarifaBaseKO.setText(IdiomaUtilerias.formateaSoloDec(cp.getTarifaBaseNormal()));
		
		if (cp.unidadMedida.equals(Constantes.METRO)){
			txtMetrosKO.setText(IdiomaUtilerias.formatearNumeroEntero(cp.longitudTramoInicial));
		}else{
			txtMetrosKO.setText(IdiomaUtilerias.formateaSoloDec(cp.longitudTramoInicial));
		}
		
    	if (cp.unidadMedida.equals(Constantes.METRO)){
    		txtCargoDist.setText(IdiomaUtilerias.formatearNumeroEntero(cp.cobroDistancia));
    	}else{
    		txtCargoDist.setText(IdiomaUtilerias.formateaSoloDec(cp.cobroDistancia));
    	}
    	
    	if (cboUnidades.getSelectedItem().equals(getString(R.string.txtUnidadMetro))){
    		lblUnidadMedida.setText(R.string.txtUnidadMetro);
    	}else{
    		lblUnidadMedida.setText(R.string.txtUnidadMilla);
    	}
    	
    	if (cboUnidades.getSelectedItem().equals(getString(R.string.txtUnidadMetro))){
    		lblMetrosKO.setText(R.string.txtUnidadMetro);
    	}else{
    		lblMetrosKO.setText(R.string.txtUnidadMilla);
    	}
    	
    	// No saved region, or the DEFAULT region, means there is no profile to show.
    	if ( cp.region.equals("") || cp.region.equals(Constantes.DEFAULT)){
    		cboPerfilCiudad.setVisibility(View.GONE);
    		lblPerfil.setVisibility(View.GONE);
    	}
    	



    	// The checkbox mirrors whether any user is stored: a count of 0 leaves it unchecked, and
    	// any other count checks it. validarDatosGuardar relies on this same rule to tell whether
    	// the user toggled it.
    	UsuarioDAO usuarioDAO = new UsuarioDAO();
    	int cantidadUsuarios = usuarioDAO.countUsers();
    	
		if (cantidadUsuarios != 0){
			chkUsarPass.setChecked(true);	
    }else{
    	chkUsarPass.setChecked(false);
    		}

    	}
	
	/**
	 * Selects the saved profile among the current region's profiles. An empty cp.perfil skips
	 * this. indexOf returns -1 when the saved profile is not in listaPerfiles.
	 */
	private void seleccionarPerfil() {
		if (!cp.perfil.equals("")){
			ItemCombo item = new ItemCombo(cp.perfil, "");
			cboPerfilCiudad.setSelection(listaPerfiles.indexOf(item));
		}
	}

	/**
	 * The DB object is created once and kept in cp, and it is opened only if closed, so returning
	 * to this screen reuses the connection. If the open fails with SQLException, the cause is sent
	 * as an analytics event and the cp values stay as they were.
	 */
	private void inicilizarBD() {
		if (cp.db == null) {
			cp.db = new DB(this);
		}
		try {
			if (!cp.db.isOpen()) {
				cp.db.open();
			}
			cargarConstantes();
		} catch (SQLException e) {
			cp.tracker.send(MapBuilder.createEvent(Constantes.EVT_TWITTER, Constantes.EX_TRACKING, "ActividadOpciones.inicilizarBD::" + e.getCause(), null).build());
		}
	}

	/**
	 * The list is filled before the adapter is built, so the adapter sees every entry. Selection
	 * rule: an empty region or DEFAULT selects 0, DEFAULT_KOREA selects 1, and any other id is
	 * looked up in listaPaises.
	 */
	private void inicializarComboRegiones(){
		llenarListaComboPaises(listaPaises);
		cboRegion = (Spinner)findViewById(R.id.cboCustomRegion);
		ArrayAdapter<ItemCombo> adapterRegion = new ArrayAdapter<ItemCombo>(this, android.R.layout.simple_spinner_dropdown_item, listaPaises);
		adapterRegion.setDropDownViewResource (android.R.layout.simple_spinner_dropdown_item);
		cboRegion.setAdapter(adapterRegion);
		cboRegion.setOnItemSelectedListener(new MyOnItemSelectedListenerRegion());
		if ( cp.region.equals("") || cp.region.equals(Constantes.DEFAULT) ){
			cboRegion.setSelection(0);//Posición default
		}else if ( (!cp.region.equals("")) && cp.region.equals(Constantes.DEFAULT_KOREA) ){
			cboRegion.setSelection(1);
		}else{
			ItemCombo item = new ItemCombo(cp.region, "");
			cboRegion.setSelection(listaPaises.indexOf(item));
		}
	}

	private void llenarListaComboPaises(List<ItemCombo> listaPaises) {
		//Ponemos los paises en el combo antes de consultarlos ya que sino las demas opciones se intercambian posiciones.
		listaPaises.add(new ItemCombo(Constantes.DEFAULT, getString(R.string.txtOpcComboDefault)));
		listaPaises.add(new ItemCombo(Constantes.DEFAULT_KOREA, getString(R.string.txtOpcComboDefaultKorea)));
		
		// Only the eight country codes matched below are added, each with its localized label, in
		// the order the query returns them. Null, blank or unrecognised codes are skipped.
		List<String[]> lista = cp.db.select("SELECT distinct(pais) FROM perfil_tarifa");
		if(lista.size() > 0){
			String[] paises;
			for (Iterator<String[]> iterator = lista.iterator(); iterator.hasNext();) {
				paises = iterator.next();
				if ( (paises[0] != null) && (!paises[0].equals("")) ){
					if (paises[0].equals(Constantes.COLOMBIA)){
						listaPaises.add(new ItemCombo(Constantes.COLOMBIA, getString(R.string.txtOpcComboCo)));
					}else if (paises[0].equals(Constantes.MEXICO)){
						listaPaises.add(new ItemCombo(Constantes.MEXICO, getString(R.string.txtOpcComboMx)));
					}else if (paises[0].equals(Constantes.KOREA)){
						listaPaises.add(new ItemCombo(Constantes.KOREA, getString(R.string.txtOpcComboKo)));	
					}else if (paises[0].equals(Constantes.ESTADOS_UNIDOS)){
						listaPaises.add(new ItemCombo(Constantes.ESTADOS_UNIDOS, getString(R.string.txtOpcComboUs)));
					}else if (paises[0].equals(Constantes.ECUADOR)){
						listaPaises.add(new ItemCombo(Constantes.ECUADOR, getString(R.string.txtOpcComboEc)));
					}else if (paises[0].equals(Constantes.ESPANA)){
						listaPaises.add(new ItemCombo(Constantes.ESPANA, getString(R.string.txtOpcComboEs)));
					}else if (paises[0].equals(Constantes.BRASIL)){
						listaPaises.add(new ItemCombo(Constantes.BRASIL, getString(R.string.txtOpcComboBr)));
					}else if (paises[0].equals(Constantes.CHILE)){
						listaPaises.add(new ItemCombo(Constantes.CHILE, getString(R.string.txtOpcComboCh)));
					}
				}
			}
		}
	}
	
	/**
	 * The list order is metre then mile. Constantes.POSICION_METROS and POSICION_MILLAS are used
	 * as indexes into this two-item list, both here and in the validation methods.
	 */
	private void inicializarComboUnidadesMedida(){
		//Inicializa combo de unidades
		List<String> listaUnidades = new ArrayList<String>();
		listaUnidades.add(getString(R.string.txtUnidadMetro));
		listaUnidades.add(getString(R.string.txtUnidadMilla));
		cboUnidades = (Spinner)findViewById(R.id.cboUnidades);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, listaUnidades);
		adapter.setDropDownViewResource (android.R.layout.simple_spinner_dropdown_item);
		cboUnidades.setAdapter(adapter);
		cboUnidades.setOnItemSelectedListener(new MyOnItemSelectedListenerUnidad());
		if (cp.unidadMedida.equals(Constantes.METRO)){
			cboUnidades.setSelection(Constantes.POSICION_METROS);
		}else{
			cboUnidades.setSelection(Constantes.POSICION_MILLAS);
		}
	}
	
	/**
	 * The watchers are attached here, before any field is filled, so the values loaded later
	 * already pass through the night-fare exclusivity rule.
	 */
	private void inicializarVistas() {
		lblPerfil = (TextView)findViewById(R.id.lblPeril);
		lblTarifaBaseKO = (TextView)findViewById(R.id.lblTarifaBaseKO);
		lblMonedaKO = (TextView)findViewById(R.id.lblMonedaKO);
		txtTarifaBaseKO = (TextView)findViewById(R.id.txtTarifaBaseKO);
		lblCadaKO = (TextView)findViewById(R.id.lblCadaKO);
		txtMetrosKO = (TextView)findViewById(R.id.txtMetrosKO);
		lblMetrosKO =(TextView) findViewById(R.id.lblMetrosKO);
		lblPesosCargInic =(TextView) findViewById(R.id.lblPesosCargInic);
		txtCargoInicial = (TextView)findViewById(R.id.txtCargoIni);
		txtPorcTarifaNocturna = (TextView)findViewById(R.id.txtPorcNocturno);
		txtCantTarifaNocturna = (TextView)findViewById(R.id.txtCantTarifaNocturna);
		lblTarifaInicial = (TextView)findViewById(R.id.lblTarifaInicial);
		lblCostoUnidad = (TextView)findViewById(R.id.lblCostoUnidad);
		txtCostoUnidad = (TextView)findViewById(R.id.txtCostoUnidad);
		lblSignoCostoUnidad = (TextView)findViewById(R.id.lblSignoCostoUnidad);
		txtCargoDist = (TextView)findViewById(R.id.txtCargoDist);
		txtCargoSeg = (TextView)findViewById(R.id.txtCargoSeg);
		txtCargoParcial = (TextView)findViewById(R.id.txtCargoParc);
		lblUnidadMedida = (TextView)findViewById(R.id.textView6);
		lblPesosCargInic = (TextView)findViewById(R.id.lblPesosCargInic);
	    txtCantTarifaNocturna.addTextChangedListener(new MiListenerTextChangedCantTarNocturna());
	    txtPorcTarifaNocturna.addTextChangedListener(new MiListenerTextChangedPorcTarNocturna());
	    chkUsarPass = (CheckBox)findViewById(R.id.chkUsarPass);

	}
	
	/**
	 * Turns the screen into stored constants. The unit label is mapped back to METRO or MILLA. The
	 * region comes from determinarRegionAGrabar. Each numeric field is normalised by
	 * validarNumeroString before being written. cp is then reloaded from the table and the screen
	 * closes.
	 */
	public void guardarDatos(){
		
		//Obtenemos la descripción de la unidad de medida seleccionada y la pasamos a su valor "real"
		String unidad;
		if (cboUnidades.getSelectedItem().toString().equals(getString(R.string.txtUnidadMetro))){
			unidad = Constantes.METRO;
		}else{
			unidad = Constantes.MILLA;
		}
		

		// A country without a selected profile, for example one with no profiles, stores an empty
		// region. DEFAULT and DEFAULT_KOREA do not read the profile, so they are always stored.
		String region="";//Se guarda cadena vacía si no hay región, o si el país no tiene perfil seleccionado.
		// perfilSel is null when the chosen country has no profiles in its adapter.
		ItemCombo regionSel = (ItemCombo)cboRegion.getSelectedItem(), perfilSel = (ItemCombo)cboPerfilCiudad.getSelectedItem();
		if (regionSel != null && (perfilSel != null || regionSel.getId().equals(Constantes.DEFAULT) || regionSel.getId().equals(Constantes.DEFAULT_KOREA))){
			
			region = determinarRegionAGrabar( regionSel.getId(), perfilSel == null ? "" : perfilSel.getId());
		}
		
		
		// region here is the value after validation. For example, if the user picks a Mexico
		// profile and then edits the initial fare, region becomes DEFAULT and PERFIL is left
		// unchanged in the table.
		if ( cboPerfilCiudad.isShown() && ( (!region.equals(Constantes.DEFAULT)) && (!region.equals(Constantes.DEFAULT_KOREA)) )){
			String perfil = ((ItemCombo)cboPerfilCiudad.getSelectedItem()).getId();
			insertarConstante(perfil, "PERFIL");
		}
		// Each call updates an existing row by name; no row is inserted, so a constant whose row
		// is missing is silently not saved.
		insertarConstante(unidad, "UNIDAD_MEDIDA");

		insertarConstante(region, "REGION");
		
		insertarConstante(IdiomaUtilerias.validarNumeroString(txtCostoUnidad.getText().toString()), "COSTO_UNIDAD");
		
		insertarConstante(IdiomaUtilerias.validarNumeroString(txtCargoDist.getText().toString()), "COBRO_DISTANCIA");
		
		insertarConstante(IdiomaUtilerias.validarNumeroString(txtCargoSeg.getText().toString()), "COBRO_SEGUNDOS");
				
		insertarConstante(IdiomaUtilerias.validarNumeroString(txtCargoParcial.getText().toString()), "TARIFA_PARCIAL");
		
		insertarConstante(IdiomaUtilerias.validarNumeroString(txtPorcTarifaNocturna.getText().toString()), "TARIFA_NOCTURNA");
		
		insertarConstante(IdiomaUtilerias.validarNumeroString(txtCantTarifaNocturna.getText().toString()), "TARIFA_NOCTURNA_DINERO");
		
		insertarConstante(IdiomaUtilerias.validarNumeroString(txtCargoInicial.getText().toString()), "TARIFA_INICIAL");
		
		insertarConstante(IdiomaUtilerias.validarNumeroString(txtTarifaBaseKO.getText().toString()), "TARIFA_BASE");
		
		insertarConstante(IdiomaUtilerias.validarNumeroString(txtMetrosKO.getText().toString()), "LONGITUD_TRAMO_INICIAL");
				
		// Reloading before finish means cp, which the rest of the app reads, reflects exactly what
		// was written, including the parsed numeric forms.
		cargarConstantes();
		finish();
	}

	/**
	 * Deletes stored users only when the box is unchecked; a checked box leaves them in place.
	 */
	public void validarGuardarClave() {
		if(!chkUsarPass.isChecked()){
			usuarioDAO.borrar();
		}
	}



	/**
	 * Keeps a country as the saved region only while the fields still match its selected profile
	 * row. Otherwise it falls back to DEFAULT_KOREA for Korea or to DEFAULT for any other country.
	 * For example, Colombia with a profile whose initial charge is 3500: the field still showing
	 * 3500, with every other field equal, keeps Colombia, but 3600 returns DEFAULT. DEFAULT and
	 * DEFAULT_KOREA are returned as given.
	 */
	private String determinarRegionAGrabar(String regionSeleccionada, String perfilSeleccionada) {
		
		//Si la región seleccionada no es DEFAULT ni DEFAULT_KOREA, se leen los datos del perfil seleccionado y se comparan contra los datos capturados
		//para determinar si se guarda el país o el default (o default korea).
		//Si el usuario modificó manualmente los datos cargados del perfil, no se guarda el país.
		
		if ( (!regionSeleccionada.equals(Constantes.DEFAULT)) && (!regionSeleccionada.equals(Constantes.DEFAULT_KOREA))){
			//Cargamos los datos del perfil seleccionado para validarlos contra los que se acaban de ingresar.
			String unidadMedida="";
			String cargoInicial="";
			String cargoParcial="";
			String cobroXSeg="";
			String cobroXDist="";
			String porcTarifaNoctura="";
			String cantTarifaNocturna="";
			String tarifaBase="";
			String distInicial="";
			String cobroMinimo="";
			String costoUnidad="";
			
			// An empty perfilSeleccionada only arrives from guardarDatos together with DEFAULT or
			// DEFAULT_KOREA, which skip this query.
			List<String[]> lista = cp.db.select("SELECT * FROM perfil_tarifa where perfil_tarifa_id =" + perfilSeleccionada);
			if(lista.size() == 0){
				return regionSeleccionada;//No se realiza ninguna validación.
			}
			// Uses the same column positions 2 to 12 as cargarPerfilSeleccionado. Null columns
			// become "", which sonCantidadesIguales treats as 0.
			String[] datos = lista.get(0);
			unidadMedida = datos[2]==null?"":datos[2];
			cargoInicial = datos[3]==null?"":datos[3];
			cargoParcial = datos[4]==null?"":datos[4];
			cobroXSeg = datos[5]==null?"":datos[5];
			cobroXDist = datos[6]==null?"":datos[6];
			porcTarifaNoctura = datos[7]==null?"":datos[7];
			cantTarifaNocturna = datos[8]==null?"":datos[8];
			tarifaBase = datos[9]==null?"":datos[9];
			distInicial = datos[10]==null?"":datos[10];
			cobroMinimo= datos[11]==null?"":datos[11];
			costoUnidad= datos[12]==null?"":datos[12];
			
			//Si son iguales los datos del perfil seleccionado y los capturados se deja el país guardado
			if (regionSeleccionada.equals(Constantes.KOREA)){
				if ( !validarDatosCorea(unidadMedida, cargoParcial, cobroXSeg, cobroXDist, porcTarifaNoctura, cantTarifaNocturna, tarifaBase, distInicial, cobroMinimo) ){
					regionSeleccionada = Constantes.DEFAULT_KOREA;
				}
			}else{
				if ( !validarDatosRegiones(unidadMedida, cargoInicial, cargoParcial, cobroXSeg, cobroXDist, porcTarifaNoctura, cantTarifaNocturna, cobroMinimo, costoUnidad) ){
					regionSeleccionada = Constantes.DEFAULT;
				}
			}
		}
		return regionSeleccionada;
	}

	/**
	 * Non-Korea comparison. The unit spinner position is turned into a unit string and compared
	 * with the row's unit. Then the initial, partial, per-second, per-distance, night percentage,
	 * night amount and cost-per-unit values are compared numerically. The Korea base fare and
	 * initial distance are not checked.
	 */
	private boolean validarDatosRegiones(String unidadMedida, String cargoInicial, String cargoParcial, String cobroXSeg, String cobroXDist, String porcTarifaNoctura, String cantTarifaNocturna, String cobroMinimo, String costoUnidad) {
		String unidad;
		if (cboUnidades.getSelectedItemPosition() == Constantes.POSICION_METROS){
			unidad = Constantes.METRO;
		}else{
			unidad = "mile";
		}
		
		return unidad.equals(unidadMedida)
		&& sonCantidadesIguales(txtCargoInicial.getText().toString(), cargoInicial)
		&& sonCantidadesIguales(txtCargoParcial.getText().toString(), cargoParcial)
		&& sonCantidadesIguales(txtCargoSeg.getText().toString(), cobroXSeg) 
		&& sonCantidadesIguales(txtCargoDist.getText().toString(), cobroXDist)
		&& sonCantidadesIguales(txtPorcTarifaNocturna.getText().toString(), porcTarifaNoctura)
		&& sonCantidadesIguales(txtCantTarifaNocturna.getText().toString(), cantTarifaNocturna) 
		&& sonCantidadesIguales(txtCostoUnidad.getText().toString(), costoUnidad);
	}
	
	/**
	 * Returns true when nothing on screen differs from cp, so onBackPressed can leave without
	 * asking. Every field is compared numerically against the String form of the cp value.
	 */
	private boolean validarDatosGuardar() {
		String unidad;
		if (cboUnidades.getSelectedItemPosition() == Constantes.POSICION_METROS){
			unidad = Constantes.METRO;
		}else{
			unidad = Constantes.MILLA;
		}
		
		return unidad.equals(cp.unidadMedida)
				&& sonCantidadesIguales(txtCargoInicial.getText().toString(), String.valueOf(cp.getTarifaInicialNormal()))
				&& sonCantidadesIguales(txtCargoParcial.getText().toString(), String.valueOf(cp.getTarifaParcialNormal()))
				&& sonCantidadesIguales(txtCargoSeg.getText().toString(), String.valueOf(cp.cobroSegundos)) 
				&& sonCantidadesIguales(txtCargoDist.getText().toString(), String.valueOf(cp.cobroDistancia))
				&& sonCantidadesIguales(txtPorcTarifaNocturna.getText().toString(), String.valueOf(cp.porcTarifaNocturna))
				&& sonCantidadesIguales(txtCantTarifaNocturna.getText().toString(), String.valueOf(cp.cantTarifaNocturna)) 
				&& sonCantidadesIguales(txtCostoUnidad.getText().toString(), String.valueOf(cp.costoUnidad))
				&& sonCantidadesIguales(txtTarifaBaseKO.getText().toString(), String.valueOf(cp.getTarifaBaseNormal()))
				&& sonCantidadesIguales(txtMetrosKO.getText().toString(), String.valueOf(cp.longitudTramoInicial))
				&& ( usuarioDAO.countUsers() == 0 || chkUsarPass.isChecked() )//Si hay usuario registrado, el checkbox debe seguir seleccionado.
				&& ( usuarioDAO.countUsers() != 0 || !chkUsarPass.isChecked() );//Si no hay usuario registrado, el checkbox debe seguir sin seleccionar.
	}

	/**
	 * Compares two texts as numbers, so formatting differences such as "5" and "5.00" count as
	 * equal. An empty string counts as 0, so "" and "0" are equal. Non-empty text is normalised by
	 * validarNumeroString and parsed with Double.valueOf, which throws NumberFormatException if
	 * the result is not a number; nothing here catches it.
	 */
	private boolean sonCantidadesIguales(String valor1, String valor2) {
		double num1 =0;
		if (!valor1.equals("")){
			num1 = Double.valueOf( IdiomaUtilerias.validarNumeroString(valor1) );
		}
		
		double num2=0;
		if (!valor2.equals("")){
			num2 = Double.valueOf( IdiomaUtilerias.validarNumeroString(valor2) );	
		}

		if (num1 == num2){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Korea comparison: requires the metre position, then compares the partial, per-second,
	 * per-distance and night values plus the base fare and initial distance. The initial charge
	 * and the cost per unit are not compared.
	 */
	private boolean validarDatosCorea(String unidadMedida, String cargoParcial, String cobroXSeg, String cobroXDist, String porcTarifaNoctura, String cantTarifaNocturna, String tarifaBase, String distInicial, String cobroMinimo) {
		return (cboUnidades.getSelectedItemPosition() == Constantes.POSICION_METROS)
		&& sonCantidadesIguales(txtCargoParcial.getText().toString(), cargoParcial)
		&& sonCantidadesIguales(txtCargoSeg.getText().toString(), cobroXSeg) 
		&& sonCantidadesIguales(txtCargoDist.getText().toString(), cobroXDist)
		&& sonCantidadesIguales(txtPorcTarifaNocturna.getText().toString(), porcTarifaNoctura)
		&& sonCantidadesIguales(txtCantTarifaNocturna.getText().toString(), cantTarifaNocturna) 
		&& sonCantidadesIguales(txtTarifaBaseKO.getText().toString(), tarifaBase)
		&& sonCantidadesIguales(txtMetrosKO.getText().toString(), distInicial);
	}

	/**
	 * Only relabels the two unit captions when the unit changes; the numeric values in the fields
	 * are not converted.
	 */
	public class MyOnItemSelectedListenerUnidad implements OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			if (parent.getId() == R.id.cboUnidades){
				if (parent.getItemAtPosition(pos).equals(getString(R.string.txtUnidadMetro))){
					lblUnidadMedida.setText(R.string.txtUnidadMetro);
				}else{
					lblUnidadMedida.setText(R.string.txtUnidadMilla);
				}
				
				if (parent.getItemAtPosition(pos).equals(getString(R.string.txtUnidadMetro))){
					lblMetrosKO.setText(R.string.txtUnidadMetro);
				}else{
					lblMetrosKO.setText(R.string.txtUnidadMilla);
				}
			}
			
		}
		
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
		
	}
	
	/**
	 * Drives the region-dependent layout. cp.region is updated as soon as an item is picked, not
	 * only when the user saves.
	 */
	public class MyOnItemSelectedListenerRegion implements OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
            if (parent.getId() == R.id.cboCustomRegion){
            		cp.region = ((ItemCombo) parent.getItemAtPosition(pos)).getId();
        		
                // The profile list is rebuilt first; its own selection callback then loads the
                // chosen profile's values into the fields.
                cargarComboPerfilCiudad( (ItemCombo)parent.getItemAtPosition(pos));
                
        		// Korea and default Korea use a base fare over an initial distance instead of an
        		// initial charge, so those fields swap visibility.
        		if ( ((ItemCombo)parent.getItemAtPosition(pos)).getId().equals(Constantes.KOREA) || ( ((ItemCombo)parent.getItemAtPosition(pos)).getId().equals(Constantes.DEFAULT_KOREA) ) ){
        			//Corea
        			lblTarifaBaseKO.setVisibility(View.VISIBLE);
        			lblMonedaKO.setVisibility(View.VISIBLE);
        			txtTarifaBaseKO.setVisibility(View.VISIBLE);
        			lblCadaKO.setVisibility(View.VISIBLE);
        			txtMetrosKO.setVisibility(View.VISIBLE);
        			lblMetrosKO.setVisibility(View.VISIBLE);
        			lblPesosCargInic.setVisibility(View.GONE);
        			txtCargoInicial.setVisibility(View.GONE);
        			lblTarifaInicial.setVisibility(View.GONE);
        		}else{
        			//No corea
        			lblTarifaBaseKO.setVisibility(View.GONE);
        			lblMonedaKO.setVisibility(View.GONE);
        			txtTarifaBaseKO.setVisibility(View.GONE);
        			lblCadaKO.setVisibility(View.GONE);
        			txtMetrosKO.setVisibility(View.GONE);
        			lblMetrosKO.setVisibility(View.GONE);
        			lblPesosCargInic.setVisibility(View.VISIBLE);
        			txtCargoInicial.setVisibility(View.VISIBLE);
        			lblTarifaInicial.setVisibility(View.VISIBLE);
        		}
        		
        		// Only Colombia shows the cost-per-unit field.
        		if (((ItemCombo) parent.getItemAtPosition(pos)).getId().equals(Constantes.COLOMBIA)){
        			lblCostoUnidad.setVisibility(View.VISIBLE);
        			txtCostoUnidad.setVisibility(View.VISIBLE);
        			lblSignoCostoUnidad.setVisibility(View.VISIBLE);
        		}else{
        			lblCostoUnidad.setVisibility(View.GONE);
        			txtCostoUnidad.setVisibility(View.GONE);
        			lblSignoCostoUnidad.setVisibility(View.GONE);
        		}
        		
        		// The two default entries have no profiles, so the profile spinner and its label
        		// are hidden for them.
        		if ( ((ItemCombo) cboRegion.getSelectedItem()).getId().equals(Constantes.DEFAULT) || ( ((ItemCombo) cboRegion.getSelectedItem()).getId().equals(Constantes.DEFAULT_KOREA) ) ){
        			cboPerfilCiudad.setVisibility(View.GONE);
        			lblPerfil.setVisibility(View.GONE);
        		}else{
        			cboPerfilCiudad.setVisibility(View.VISIBLE);
        			lblPerfil.setVisibility(View.VISIBLE);
        		}
             }
        }
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/**
	 * Records the picked profile in cp.perfil right away, then overwrites the fare fields with
	 * that profile's stored values.
	 */
	public class MyOnItemSelectedListenerPerfilCiudad implements OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
            if (parent.getId() == R.id.cboPerfilCiudad){
        		cp.perfil = ((ItemCombo)parent.getItemAtPosition(pos)).getId();
        		cargarPerfilSeleccionado( ((ItemCombo) cboPerfilCiudad.getSelectedItem()).getId() );
             }
        }
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
	
	/**
	 * Each returned row fills the fields through cargarCampos, so if several rows match, the last
	 * one wins; no match leaves the fields unchanged.
	 */
	public void cargarPerfilSeleccionado(String id) {
	    List<String[]> lista = cp.db.select("SELECT * FROM perfil_tarifa where perfil_tarifa_id =" + id);
	    String[] datos; 
	    for (Iterator<String[]> iterator = lista.iterator(); iterator.hasNext();) {
	        datos = iterator.next();
	    	cargarCampos(datos[2], datos[3], datos[4], datos[5], datos[6], datos[7], datos[8], datos[9], datos[10], datos[11], datos[12]);
	    }
	}

	/**
	 * For a country, rebuilds listaPerfiles from the id and name of each perfil_tarifa row whose
	 * pais matches, installs a fresh adapter and shows the spinner. For the two defaults it only
	 * hides the spinner. Both branches end by trying to reselect the saved profile.
	 */
	public void cargarComboPerfilCiudad(ItemCombo paisSeleccionado) {
		if ( (paisSeleccionado.getId().equals(Constantes.DEFAULT)) || (paisSeleccionado.getId().equals(Constantes.DEFAULT_KOREA))  ){
			cboPerfilCiudad.setVisibility(View.GONE);
			lblPerfil.setVisibility(View.GONE);
		}else{
			listaPerfiles.clear();
			Log.i("Opciones", "Pais seleccionado: " + paisSeleccionado);
			List<String[]> lista = cp.db.select("SELECT  perfil_tarifa_id, nombre_perfil FROM perfil_tarifa where pais like '" + paisSeleccionado.getId() + "'");
			if(lista.size() > 0){
				String[] datos;
				ItemCombo item;
				for (Iterator<String[]> iterator = lista.iterator(); iterator.hasNext();) {
					datos = iterator.next();
					item = new ItemCombo(datos[0], datos[1]);
					listaPerfiles.add(item);
				}
			}
			// A new adapter is installed over the refilled list so that the spinner drops its
			// previous items and selection.
			cboPerfilCiudad.setAdapter(null);
			ArrayAdapter<ItemCombo> adapterPerfiles= new ArrayAdapter<ItemCombo>(this, android.R.layout.simple_spinner_dropdown_item, listaPerfiles);
			cboPerfilCiudad.setAdapter(adapterPerfiles);
			adapterPerfiles.notifyDataSetChanged();
			cboPerfilCiudad.setVisibility(View.VISIBLE);
			lblPerfil.setVisibility(View.VISIBLE);
		}
		seleccionarPerfil();
	}

	/**
	 * Writes VALORCONSTANTE for the row whose NOMBCONSTANTE matches. Rows are only updated, and
	 * the number of rows changed is not checked.
	 */
	private void insertarConstante(String valorConstante, String nombConstante){
		ContentValues values = new ContentValues();
        values.put("VALORCONSTANTE", valorConstante);
		cp.db.update("CONSTANTES", values, "NOMBCONSTANTE = '" + nombConstante + "'", null);
	}
	
	/**
	 * Loads each constant row from the table; column 3 holds the value. An empty unit falls back
	 * to miles for the exact UK, CANADA or US locales and to metres otherwise, so es_MX or fr_CA
	 * give metres. Empty numeric values become 0.0. An empty REGION or PERFIL leaves the value
	 * already in cp untouched.
	 */
	private void cargarConstantes() {
		List<String[]> lista;
		//Acá se cargan las constantes a memoria RAM.
		lista  = cp.db.select("select * from constantes where nombconstante = 'UNIDAD_MEDIDA'");
		if(lista.size() > 0){
			if (lista.get(0)[3]== null || lista.get(0)[3].equals("")){
				Locale localeActual = Locale.getDefault();
				if (localeActual.equals(Locale.UK) || localeActual.equals(Locale.CANADA) || localeActual.equals(Locale.US)){
					cp.unidadMedida = Constantes.MILLA;
				}else{
					cp.unidadMedida = Constantes.METRO;
				}
			}else{
				if (lista.get(0)[3].equals(Constantes.METRO)){
					cp.unidadMedida = Constantes.METRO;
				}else{
					cp.unidadMedida = Constantes.MILLA;
				}
			}
		}

		lista  = cp.db.select("select * from constantes where nombconstante = 'REGION'");
		if(lista.size() > 0){
			// guardarDatos can store an empty REGION, and that empty value does not clear the
			// region already held in cp.
			if(lista.get(0)[3] != null && (!lista.get(0)[3].equals(""))){
				cp.region = lista.get(0)[3];
			}
		}

		lista  = cp.db.select("select * from constantes where nombconstante = 'PERFIL'");
		if(lista.size() > 0){
			if(lista.get(0)[3] != null && (!lista.get(0)[3].equals(""))){
				cp.perfil = lista.get(0)[3];
			}
		}

		lista  = cp.db.select("select * from constantes where nombconstante = 'COBRO_DISTANCIA'");
		if(lista.size() > 0){
			if (lista.get(0)[3]== null || lista.get(0)[3].equals("")){
				cp.cobroDistancia = 0.0;
			}else{
				// Stored text is turned into a number by formatearNumeroString, the counterpart of
				// the validarNumeroString step used when saving.
				cp.cobroDistancia = IdiomaUtilerias.formatearNumeroString(lista.get(0)[3]);
			}
		}
		
		lista  = cp.db.select("select * from constantes where nombconstante = 'COBRO_SEGUNDOS'");
		if(lista.size() > 0){
			if (lista.get(0)[3]== null || lista.get(0)[3].equals("")){
				cp.cobroSegundos = 0.0;
			}else{
				cp.cobroSegundos = IdiomaUtilerias.formatearNumeroString(lista.get(0)[3]);
			}
		}
		
		lista  = cp.db.select("select * from constantes where nombconstante = 'TARIFA_PARCIAL'");
		if(lista.size() > 0){
			if (lista.get(0)[3]== null || lista.get(0)[3].equals("") ){
				cp.setTarifaParcial(0.0);
			}else{
				cp.setTarifaParcial(IdiomaUtilerias.formatearNumeroString(lista.get(0)[3]));
			}
		}
		
		lista  = cp.db.select("select * from constantes where nombconstante = 'TARIFA_INICIAL'");
		if(lista.size() > 0){
			if (lista.get(0)[3]== null || lista.get(0)[3].equals("") ){
				cp.setTarifaInicial(0.0);
			}else{
				cp.setTarifaInicial(IdiomaUtilerias.formatearNumeroString(lista.get(0)[3]));
			}
		}
		
		lista  = cp.db.select("select * from constantes where nombconstante = 'TARIFA_NOCTURNA'");
		if(lista.size() > 0){
			if (lista.get(0)[3]== null || lista.get(0)[3].equals("") ){
				cp.porcTarifaNocturna = 0.0;
			}else{
				cp.porcTarifaNocturna = IdiomaUtilerias.formatearNumeroString(lista.get(0)[3]);
			}
		}
		
		lista  = cp.db.select("select * from constantes where nombconstante = 'TARIFA_NOCTURNA_DINERO'");
		if(lista.size() > 0){
			if (lista.get(0)[3]== null || lista.get(0)[3].equals("")){
				cp.cantTarifaNocturna = 0.0;
			}else{
				cp.cantTarifaNocturna = IdiomaUtilerias.formatearNumeroString(lista.get(0)[3]);
			}
		}

		lista  = cp.db.select("select * from constantes where nombconstante = 'COSTO_UNIDAD'");
		if(lista.size() > 0){
			if (lista.get(0)[3]== null || lista.get(0)[3].equals("")){
				cp.costoUnidad = 0.0;
			}else{
				cp.costoUnidad = IdiomaUtilerias.formatearNumeroString(lista.get(0)[3]);
			}
		}
		
		lista  = cp.db.select("select * from constantes where nombconstante = 'TARIFA_BASE'");
		if(lista.size() > 0){
			if (lista.get(0)[3]== null || lista.get(0)[3].equals("")){
				cp.setTarifaBase(0.0);
			}else{
				cp.setTarifaBase(IdiomaUtilerias.formatearNumeroString(lista.get(0)[3]));
			}
		}
		
		lista  = cp.db.select("select * from constantes where nombconstante = 'LONGITUD_TRAMO_INICIAL'");
		if(lista.size() > 0){
			if (lista.get(0)[3]== null || lista.get(0)[3].equals("")){
				cp.longitudTramoInicial = 0.0;
			}else{
				cp.longitudTramoInicial = IdiomaUtilerias.formatearNumeroString(lista.get(0)[3]);
			}
		}
	}
	
	/**
	 * Leaves at once when validarDatosGuardar finds no change. Otherwise it asks whether to save:
	 * No closes without writing, though cp.region and cp.perfil may already have been changed by
	 * the listeners.
	 */
	@Override
	public void onBackPressed() {
		if (!validarDatosGuardar()){
			new AlertDialog.Builder(ActividadOpciones.this)
	        .setIcon(android.R.drawable.ic_dialog_alert)
	        .setTitle(getString(R.string.btnGuardar))
			.setMessage(getString(R.string.txtGuardarCambios))
	        .setPositiveButton(getString(R.string.txtOpcSi), new DialogInterface.OnClickListener() {
	            @Override
				public void onClick(DialogInterface dialog, int which) {

	            	// With the box checked, saving goes through PasswordDialog, which receives
	            	// this activity through setActividadOpciones.
	            	if(chkUsarPass.isChecked()){

                    	PasswordDialog newFragment = new PasswordDialog();
                    	newFragment.setActividadOpciones(ActividadOpciones.this);
                        // Muestra el diálogo de contraseña.
                        newFragment.show(getFragmentManager(), "missiles");

	            	}else{
	            		// Box unchecked and no user stored: existing users are cleared and the
	            		// data is saved directly, with no password step. If users still exist,
	            		// PasswordDialog is shown instead.
	            		if( usuarioDAO.countUsers() == 0){
	    					//Si la cuenta del usuario está desactivada se deben borrar también sus datos.
	            			validarGuardarClave();
	            			guardarDatos();
	            		}else{
	            			 PasswordDialog newFragment = new PasswordDialog();
	                    	 newFragment.setActividadOpciones(ActividadOpciones.this);
	                         // Muestra el diálogo de contraseña.
	                         newFragment.show(getFragmentManager(), "missiles");
	            		}
	            	}
        }
        })
        .setNegativeButton(getString(R.string.txtOpcNO), new DialogInterface.OnClickListener() {
            @Override
			public void onClick(DialogInterface dialog, int which) {
        		finish();
        }
        })
         .show();
		}else{
    		finish();
		}               
	}

	public class MiListenerTextChangedCantTarNocturna implements TextWatcher{

		@Override
		public void afterTextChanged(Editable s) {
			// Hay que implementar este método debido a que se implementa
			// el interface TextWatcher.
		}
	
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
	
		/**
		 * A nonzero night amount zeroes the night percentage. Blank text is ignored, and text that
		 * Float.valueOf rejects also zeroes the percentage. Writing "0.00" fires the other watcher
		 * with a zero value, which changes nothing, so the two watchers do not loop.
		 */
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			try {
				if (txtCantTarifaNocturna.getText().toString().trim().equals("")){
					
				}else{
					Float valor;
					if (txtCantTarifaNocturna.getText().toString().equals("")){
						valor = Float.valueOf("0");
					}else{
						valor = Float.valueOf(txtCantTarifaNocturna.getText().toString());
					}
				
					// The Float is unboxed and compared with 0, so "0", "0.0" and "0.00" all leave
					// the percentage as it is.
					if (valor != 0){
						txtPorcTarifaNocturna.setText("0.00");
					}else{
					}
				}
			} catch (NumberFormatException e) {
				txtPorcTarifaNocturna.setText("0.00");
			}
			
		}
		
	}	
	/**
	 * Pone en cero la cantidad de tarifa nocturna cuando se captura un porcentaje distinto de cero.
	 */
	public class MiListenerTextChangedPorcTarNocturna implements TextWatcher{
		
		@Override
		public void afterTextChanged(Editable s) {
			// Hay que implementar este método debido a que se implementa
			// el interface TextWatcher.
		}
	
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
	
		/**
		 * Mirror of the amount watcher: blank text is ignored, a value of zero leaves the amount
		 * as it is, and text that cannot be parsed zeroes the amount, just as a nonzero percentage
		 * does.
		 */
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			Float valor;
			try {
				if (txtPorcTarifaNocturna.getText().toString().trim().equals("")){
					
				}else{
					valor = Float.valueOf(txtPorcTarifaNocturna.getText().toString());
					
					if (valor != 0){
						txtCantTarifaNocturna.setText("0.00");
					}else{
					}
				}
			} catch (NumberFormatException e) {
				txtCantTarifaNocturna.setText("0.00");
			}
			
		}
	}	
	

    


}
