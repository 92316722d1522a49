/*
 * Shows the start screen with two buttons: one opens the full-version address from the string
 * resources with a view intent, handled by whatever app claims that address, and the other opens
 * the WordsFree screen.
 */
package com.jalrefen.persianwordsfree;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class Start extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.start);
		final Resources r = getResources();
		
		Button getFull = (Button) findViewById(R.id.getFull);
		getFull.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The address is read from resources at click time, and WordsFree uses the same
				// full_version_uri string.
				Uri uri = Uri.parse(r.getString(R.string.full_version_uri));
				Start.this.startActivity(new Intent(Intent.ACTION_VIEW, uri));
			}
		});
		Button tryFree = (Button) findViewById(R.id.tryFree);
		tryFree.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Start.this.startActivity(new Intent(Start.this, WordsFree.class));
			}
		});

	}

}
