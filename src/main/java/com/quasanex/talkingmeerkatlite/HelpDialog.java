/*
 * Shows the help layout in a full-screen dialog styled CustomeDialog. The constructor builds the
 * dialog once and wires its exit button to this listener. Show then displays it, and either close
 * or a tap on exit dismisses it.
 */
package com.quasanex.talkingmeerkatlite;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

public class HelpDialog implements View.OnClickListener{
	Dialog dialog;
	Button btnExit;
	public HelpDialog(Context context){
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layoutDialog = inflater.inflate(R.layout.help, null);
		dialog = new Dialog(context,R.style.CustomeDialog);
		// The context must be an Activity, since any other Context makes this cast throw.
		dialog.setOwnerActivity((Activity) context);
		dialog.addContentView(layoutDialog, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// The search finds the button only because the layout was added to the dialog just above.
		btnExit = (Button)dialog.findViewById(R.id.exit);
		btnExit.setOnClickListener(this);
	}
	
	public void Show(){
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		dialog.show();
	}
	
	public void close(){
		dialog.dismiss();
	}
	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}

}
