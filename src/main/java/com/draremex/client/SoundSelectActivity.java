/*
 * Lets the user choose the sound for one event slot, whose index comes from the "id_sound" extra
 * and defaults to 0. The list's first row is the slot's built-in sound, followed by rows for the
 * raw resources sound1 to sound55. Tapping a row checks its radio button and writes that resource
 * id into gv.getSound_list() at id_sound. It also previews the sound at ring volume through a
 * static MediaPlayer. Back restores the id the slot held when the screen opened. btn_save writes
 * the whole list to a private file and closes the screen.
 */
package com.draremex.client;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.draremex.data.Global_vars;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SoundSelectActivity extends BaseActivity {
	
	Global_vars gv;
	/**
	 * Index into gv.getSound_list() being edited. SoundSetupActivity passes 0 to 4, and the
	 * built-in row's switch and radio checks cover only those five values.
	 */
	int id_sound = 0;
	
	/**
	 * Resource ids looked up by name. getIdentifier returns 0 for a name that has no matching raw
	 * resource.
	 */
	List<Integer> sounds = new ArrayList<Integer>();
	/**
	 * Snapshot of the slot's id taken before any tap changes it. Back writes it back.
	 */
	int current_sound = 0;
	private LinearLayout sound_select_list;
	/**
	 * Static, so one preview player is shared by every instance of this screen.
	 */
	private static MediaPlayer mp;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sound_select_layout);
		gv = (Global_vars) getApplicationContext();
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			id_sound = extras.getInt("id_sound");
		}
		
        for(int i=0;i<55;i++){
        	sounds.add(getResources().getIdentifier("sound"+(i+1),"raw", getPackageName()));
        }
		
		sound_select_list = (LinearLayout) findViewById(R.id.sound_select_list);

		// Must run before any click handler is attached, because clicks overwrite the same list
		// entry.
		current_sound = gv.getSound_list().get(id_sound);
		
		View sound = ((LayoutInflater) MenuActivity.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.sound_select_item, null);
		TextView sound_name = (TextView) sound.findViewById(R.id.sound_name);
		sound_name.setText(getResources().getString(R.string.t_standart_sound));
		sound_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 * gv.getTextSize() / 100);
		
		ImageView sound_radio_button = (ImageView)sound.findViewById(R.id.sound_radio_button);
		 // The built-in row starts checked only when the slot still holds its own default. Slot 0
		 // uses neworder, 1 ordersapply, 2 message, 3 newprorder and 4 offline.
		 if(id_sound==0 && gv.getSound_list().get(id_sound)==R.raw.neworder ){
			 sound_radio_button.setTag("on");
			 sound_radio_button.setBackgroundResource(R.drawable.radio_button_on);
		 }
		 if(id_sound==1 && gv.getSound_list().get(id_sound)==R.raw.ordersapply ){
			 sound_radio_button.setTag("on");
			 sound_radio_button.setBackgroundResource(R.drawable.radio_button_on);
		 }
		 if(id_sound==2 && gv.getSound_list().get(id_sound)==R.raw.message ){
			 sound_radio_button.setTag("on");
			 sound_radio_button.setBackgroundResource(R.drawable.radio_button_on);
		 }
		 if(id_sound==3 && gv.getSound_list().get(id_sound)==R.raw.newprorder ){
			 sound_radio_button.setTag("on");
			 sound_radio_button.setBackgroundResource(R.drawable.radio_button_on);
		 }
		 if(id_sound==4 && gv.getSound_list().get(id_sound)==R.raw.offline ){
			 sound_radio_button.setTag("on");
			 sound_radio_button.setBackgroundResource(R.drawable.radio_button_on);
		 }
	
		sound.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Walks every child of the list and compares it with the tapped view. The tapped
				// row is switched on and every other row off, so exactly one radio button stays
				// checked.
				for (int i=0; i<sound_select_list.getChildCount();i++){
					if(sound_select_list.getChildAt(i).equals(v)){
						ImageView sound_radio_button = (ImageView)v.findViewById(R.id.sound_radio_button);
						sound_radio_button.setBackgroundResource(R.drawable.radio_button_on);
						sound_radio_button.setTag("on");
					}else{
						ImageView sound_radio_button = (ImageView)sound_select_list.getChildAt(i).findViewById(R.id.sound_radio_button);
						sound_radio_button.setBackgroundResource(R.drawable.radio_button_off);
						sound_radio_button.setTag("off");
					}
				}
				// Maps the slot to its built-in soundId. An id_sound outside 0–4 leaves soundId as 0.
				int soundId = 0;
				switch(id_sound){
				case 0:
					soundId = R.raw.neworder;
					break;
				case 1:
					soundId = R.raw.ordersapply;
					break;
				case 2:
					soundId = R.raw.message;
					break;
				case 3:
					soundId = R.raw.newprorder;
					break;
				case 4:
					soundId = R.raw.offline;
					break;
				}
				// Writes into the shared list at once, so the choice takes effect before saving.
				// Back undoes it through current_sound.
				gv.getSound_list().set(id_sound, soundId);
				AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				// The float cast comes before the division, so the ratio is not truncated to 0.
				// For example, a ring volume of 5 out of 7 gives about 0.714.
				float currentVolume = (float) audioManager.getStreamVolume(AudioManager.STREAM_RING) / audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
	            // Any previous preview is stopped and released before a new player is created.
	            // Only one sound plays at a time.
	            if( mp != null && mp.isPlaying()){
	            	mp.stop();
	            }
	            if(mp!=null){
	            	mp.release();
					mp = null;
	            }
	            mp = MediaPlayer.create(SoundSelectActivity.this, soundId);
	            mp.setVolume(currentVolume, currentVolume);
	            mp.start();
			}
		});

		sound_select_list.addView(sound, 0, new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
        // These rows go at positions 1 onward, after the built-in row at position 0.
        for (int i = 0; i < sounds.size(); i++) {
            sound = ((LayoutInflater) MenuActivity.context
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
            				R.layout.sound_select_item, null);
            sound_name = (TextView) sound.findViewById(R.id.sound_name);
            // Shows the resource's entry name, such as "sound12", as the label.
            sound_name.setText(getResources().getResourceEntryName(sounds.get(i)));
            sound_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 * gv.getTextSize() / 100);
                                	
            sound_radio_button = (ImageView)sound.findViewById(R.id.sound_radio_button);
            // Integer.equals compares the boxed values, so the row whose id matches the slot's
            // current id starts checked.
            if(gv.getSound_list().get(id_sound).equals(sounds.get(i))){
            	sound_radio_button.setTag("on");
            	sound_radio_button.setBackgroundResource(R.drawable.radio_button_on);
            }
            
            // Copied into a final local so each listener keeps its own index.
            final int position = i;
            sound.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	for (int i=0; i<sound_select_list.getChildCount();i++){
							if(sound_select_list.getChildAt(i).equals(v)){
								ImageView sound_radio_button = (ImageView)v.findViewById(R.id.sound_radio_button);
								sound_radio_button.setBackgroundResource(R.drawable.radio_button_on);
								sound_radio_button.setTag("on");
							}else{
								ImageView sound_radio_button = (ImageView)sound_select_list.getChildAt(i).findViewById(R.id.sound_radio_button);
								sound_radio_button.setBackgroundResource(R.drawable.radio_button_off);
								sound_radio_button.setTag("off");
							}
						}
                    	gv.getSound_list().set(id_sound, sounds.get(position));
                    	AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        				float currentVolume = (float) audioManager.getStreamVolume(AudioManager.STREAM_RING) / audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
        	            if( mp != null && mp.isPlaying()){
        	            	mp.stop();
        	            }
        	            if(mp!=null){
        	            	mp.release();
        					mp = null;
        	            }
        	            mp = MediaPlayer.create(SoundSelectActivity.this, sounds.get(position));
        	            mp.setVolume(currentVolume, currentVolume);
        	            mp.start();
                    }
            });
            sound_select_list.addView(sound, i+1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
		
	}

	protected void onResume() {
		MenuActivity.writeLastActivity(getBaseContext(), SoundSelectActivity.class);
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
	 * Back restores the snapshot, discarding any unsaved choice made by previewing. The default
	 * handling then closes the screen.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			gv.getSound_list().set(id_sound, current_sound);
		}
		return super.onKeyDown(keyCode, event);

	}
	
	/**
	 * Joins the whole list with "\r\n", one id per line. For example, [a, b, c] becomes
	 * "a\r\nb\r\nc". MODE_PRIVATE replaces any earlier contents. The screen closes even if writing
	 * fails.
	 */
	public void btn_save(View v){
		
		try (FileOutputStream fos = openFileOutput(gv.getF_selected_sounds(), Context.MODE_PRIVATE)) {
			
			String res = "";
			
			for(int i=0;i<gv.getSound_list().size();i++){
				// This compares references. It holds only while res is still the initial literal,
				// so just the first element is written without a separator.
				if(res==""){
					res=res+gv.getSound_list().get(i);
				}else{
					res=res+"\r\n"+gv.getSound_list().get(i);
				}
			}
			
			fos.write(res.getBytes());
		} catch (FileNotFoundException e) {
			// If the file not exists do nothing
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		this.finish();
	}

}
