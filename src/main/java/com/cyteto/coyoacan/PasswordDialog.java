/*
 * Shows a dialog that either stores a first password or checks the entered one before
 * ActividadOpciones saves its data and closes. onCreateDialog picks the mode from
 * usuario.countUsers(): with no users the confirmation field is shown, otherwise it is hidden.
 * onStart reads that visibility to decide what the positive button does. The real handler is
 * attached there, after the dialog is shown, so a failed check leaves the dialog open.
 * setActividadOpciones must be called before the button is pressed.
 */
package com.cyteto.coyoacan;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class PasswordDialog extends DialogFragment {
	
	private EditText txtPass=null;
	private EditText txtPassRe=null;
	private TextView txtErrorPass=null;
	private TextView txtErrorValicacion=null;
	private ActividadOpciones actividadOpciones;
	private UsuarioDAO usuario = new UsuarioDAO();
	
	public void setActividadOpciones (ActividadOpciones actividadOpciones){
		this.actividadOpciones = actividadOpciones;
	}

	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
	    // Use the Builder class for convenient dialog construction
	    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    // Get the layout inflater
	    LayoutInflater inflater = getActivity().getLayoutInflater();
	    
	    
	    
	    // Inflate and set the layout for the dialog
	    // Pass null as the parent view because its going in the dialog layout
	    View view = inflater.inflate(R.layout.dialog_password, null); 
	    
	    
	    
		txtPass = (EditText) view.findViewById(R.id.txtPass);
		txtPassRe = (EditText) view.findViewById(R.id.txtPassRe);
		txtErrorPass = (TextView) view.findViewById(R.id.txtErrorPass);
		txtErrorValicacion = (TextView) view.findViewById(R.id.txtErrorValidacion);
		
		
		txtErrorPass.setVisibility(View.GONE);
		txtErrorValicacion.setVisibility(View.GONE);
		
		// The confirmation field is only shown when no password has been saved yet
		if (usuario.countUsers() == 0){
			txtPassRe.setVisibility(View.VISIBLE);
		}else{
			txtPassRe.setVisibility(View.GONE);
		}
	    
	    builder.setView(view)
	    
	           .setTitle((usuario.countUsers() == 0) ? R.string.txtGuardarPass : R.string.txtPassword)
	   
	           .setPositiveButton(R.string.txtAceptarPass, new DialogInterface.OnClickListener() {
	               // Left empty; the button needs a listener here, and onStart replaces its click
	               // behaviour.
	               public void onClick(DialogInterface dialog, int id) {
	               }
	           })
	           .setNegativeButton(R.string.txtCancelar, new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	                   PasswordDialog.this.getDialog().cancel();
	               }
	           });      
	    
	    // Create the AlertDialog object and return it
	    return builder.create();
	}
	
	  @Override
	  public void onStart() {
	      super.onStart();    //super.onStart() is where dialog.show() is actually called on the underlying dialog, so we have to do it after this point
	      AlertDialog d = (AlertDialog)getDialog();
	      if(d != null)
	      {
	          Button positiveButton = (Button) d.getButton(Dialog.BUTTON_POSITIVE);
	          positiveButton.setOnClickListener(new View.OnClickListener()
	          {
	              @Override
	              public void onClick(View v)
	              {
	            	  
	                  Boolean wantToCloseDialog = false;
	                  
	                 // A visible confirmation field means no password is stored yet.
	                 if (txtPassRe.getVisibility() == View.VISIBLE){
	            		  // Both fields must be non-blank after trimming, but the equality check
	            		  // compares the untrimmed text.
	            		  if (!txtPassRe.getText().toString().trim().equals("") && !txtPass.getText().toString().trim().equals("") 
	            				  && txtPass.getText().toString().equals(txtPassRe.getText().toString())){
		            		  UsuarioDTO usuarioDTO = new UsuarioDTO();
		                	  
		                	  // The first password is stored as a single active user with fixed id
		                	  // "1" and key "admin".
		                	  usuarioDTO.setActivo("1");
		                	  usuarioDTO.setUsuarioCve("admin");
		                	  usuarioDTO.setUsuarioId("1");
		                	  usuarioDTO.setUsuarioPass(txtPass.getText().toString());
		                	  
		                	  usuario.insert(usuarioDTO);
		                	  
		                	  // Data is saved before the activity finishes, here and in the
		                	  // validation branch.
		                	  actividadOpciones.guardarDatos();
	            			  actividadOpciones.finish();
	            			  
	            			  wantToCloseDialog = true;
	            			  
	            		  }else{
	            			  // The error labels are only ever shown, never hidden again, so a
	            			  // message stays visible across later attempts.
	            			  txtErrorPass.setVisibility(View.VISIBLE);
	            		  }
	            	  }
	            	  else{
	            		  // Needs an exact match with the stored password; validarGuardarClave
	            		  // runs between saving and finishing.
	            		  if (txtPass.getText().toString().equals(usuario.getPass())){
	            			  actividadOpciones.guardarDatos();
	            			  actividadOpciones.validarGuardarClave();
	            			  
	            			  actividadOpciones.finish();
	            			  
	            			  wantToCloseDialog = true;
	            		  }
	            		  else{
	            			  txtErrorValicacion.setVisibility(View.VISIBLE);
	            		  }
	            	  }
	            	  
	            	  
	                  // Only a successful save or match closes the dialog; otherwise it stays up
	                  // for another try or Cancel.
	                  if(wantToCloseDialog)
	                      PasswordDialog.this.dismiss();
	                  //else dialog stays open, make sure you have an obvious way to close the dialog especially if you set cancellable to false.
	              }
	          });
	      }
	  }
	
	
	
}
