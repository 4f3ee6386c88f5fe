/*
 * Stand-in for the Vserv ad SDK's full-screen ad screen, which is not rebuilt here. It shows no
 * ad: it finishes at once with the result extra "viewMandatory" set to "false".
 */
package mobi.vserv.android.adengine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class VservAdManager extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK, new Intent().putExtra("viewMandatory", "false"));
		finish();
	}
}
