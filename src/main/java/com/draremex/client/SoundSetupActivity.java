/*
 * Lists the five events whose sounds can be configured. Tapping an event's name previews the sound
 * currently stored for that slot in gv.getSound_list(). It plays at ring volume through a static
 * MediaPlayer. The row's settings icon opens SoundSelectActivity with the row index passed as
 * "id_sound", and that screen both changes and saves the choice. This screen's save button only
 * closes it.
 */
package com.draremex.client;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.draremex.data.Global_vars;

public class SoundSetupActivity extends BaseActivity {

	Global_vars gv;
	/**
	 * Static, so one preview player is shared by every instance of this screen.
	 */
	private static MediaPlayer mp;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sound_list_layout);
		
		gv = (Global_vars) getApplicationContext();
		
		((TextView) findViewById(R.id.sound_list_text)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18 * gv.getTextSize() / 100);
		((Button) findViewById(R.id.btn_save)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 * gv.getTextSize() / 100);
		
		// The order fixes each slot index: 0 is a new order, 1 an assigned order, 2 a message, 3 a
		// reserved order and 4 a lost server connection. SoundSelectActivity maps these same
		// indexes to its built-in sounds.
		String sounds[] = new String[5];
		sounds[0] = getResources().getString(R.string.t_new_order);
		sounds[1] = getResources().getString(R.string.t_assign_order);
		sounds[2] = getResources().getString(R.string.t_new_message);
		sounds[3] = getResources().getString(R.string.t_new_rsrvd_order);
		sounds[4] = getResources().getString(R.string.t_no_server_connection);
		
		LinearLayout sound_list = (LinearLayout) findViewById(R.id.sound_list);
		
		for (int i = 0; i < sounds.length; i++) {

			View sound = ((LayoutInflater) MenuActivity.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.sound_list_item, null);
			TextView sound_name = (TextView) sound
					.findViewById(R.id.sound_name);
			sound_name.setText(sounds[i]);
			
			sound_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 * gv.getTextSize() / 100);

			// Copied into a final local so each row's listeners use their own slot index.
			final int position = i;
		    sound_name.setOnClickListener(new OnClickListener(){
		    	@Override
		    	public void onClick(View v) {
		    		// Any exception during preview is caught and ignored, so the tap then has no
		    		// visible effect.
		    		try{
		    			
		    			AudioManager audioManager = (AudioManager) getSystemService( Context.AUDIO_SERVICE );
		    			// The float cast comes before the division, so a partial ring volume gives
		    			// a fraction instead of 0.
		    			float currentVolume = (float) audioManager.getStreamVolume( AudioManager.STREAM_RING ) / audioManager.getStreamMaxVolume( AudioManager.STREAM_RING );
                		if( mp != null && mp.isPlaying()){
                			mp.stop();
		    			}
                		if(mp!=null){
                			mp.release();
            				mp = null;
                		}
                		// Reads the slot's id at tap time, so a choice made in SoundSelectActivity
                		// is heard here afterwards.
                		mp = MediaPlayer.create(SoundSetupActivity.this, gv.getSound_list().get(position));
                		mp.setVolume(currentVolume, currentVolume);
                        mp.start();
	                }catch(Exception ex){
	                    
	                }
				}
			});
		    
			//settings
			((ImageView) sound.findViewById(R.id.sound_setup))
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(SoundSetupActivity.this, SoundSelectActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							intent.putExtra("id_sound", position);
							startActivity(intent);
						}
					});
			
			sound_list.addView(sound, i, new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	protected void onResume() {
		MenuActivity.writeLastActivity(getBaseContext(), SoundSetupActivity.class);
		super.onResume();
	}

	protected void onDestroy() {
		// The static preview player would otherwise keep this screen and its native player alive.
		if (mp != null) {
			mp.release();
			mp = null;
		}
		super.onDestroy();
	}

	/**
	 * Only closes the screen.
	 */
	public void btn_save(View v) {
		SoundSetupActivity.this.finish();
	}

}
