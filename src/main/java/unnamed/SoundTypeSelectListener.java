/*
 * Changes the editor's sound type when the user picks one and loads the saved ringtone for that
 * type. Re-picking the current type changes nothing, so redrawing the form never resets the chosen
 * ringtone.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.dortavan.btcticker.TickerApp;

class SoundTypeSelectListener implements AdapterView.OnItemSelectedListener {
   final AlertDetailFragment fragment;

   SoundTypeSelectListener(AlertDetailFragment fragment) {
      this.fragment=fragment;
   }

   /* (non-Javadoc)
    * @see android.widget.AdapterView.OnItemSelectedListener#onItemSelected(android.widget.AdapterView, android.view.View, int, long)
    */
   @Override
   public void onItemSelected(AdapterView<?> parent, View view, int position,
         long id) {
      //it comes with the first selection when initializing the spinner
      if(fragment.skipFirstSoundSelection) {
         // The position is used as the NotificationStyle ordinal.
         if(fragment.editor.getSoundType().ordinal()!=position) {
            NotificationStyle pickedStyle=NotificationStyle.fromOrdinal(position);

            fragment.editor.setSoundType(pickedStyle);
            fragment.editor.setRingtoneUri(TickerApp.settings.getRingtone(pickedStyle));
            fragment.refreshRingtoneLabel();
         }
      } else {
         // The first callback after the view is built only arms the listener.
         fragment.skipFirstSoundSelection=true;
      }
   }

   /* (non-Javadoc)
    * @see android.widget.AdapterView.OnItemSelectedListener#onNothingSelected(android.widget.AdapterView)
    */
   @Override
   public void onNothingSelected(AdapterView<?> parent) {
      /**not used*/
   }
}
