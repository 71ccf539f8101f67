/*
 * Switches the editor's alert type when the user picks one, first saving the visible field values
 * into the editor and then redrawing the form, which then shows the values kept for the new type.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

class AlertTypeSelectListener implements AdapterView.OnItemSelectedListener {
   final AlertDetailFragment fragment;

   AlertTypeSelectListener(AlertDetailFragment fragment) {
      this.fragment=fragment;
   }

   /* (non-Javadoc)
    * @see android.widget.AdapterView.OnItemSelectedListener#onItemSelected(android.widget.AdapterView, android.view.View, int, long)
    */
   @Override
   public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
   //collect existing selection
      fragment.applyInputs();

   //switch to another type
      fragment.editor.setAlertType(AlertType.values()[position]);

      fragment.refreshViews();
   }

   /* (non-Javadoc)
    * @see android.widget.AdapterView.OnItemSelectedListener#onNothingSelected(android.widget.AdapterView)
    */
   @Override
   public void onNothingSelected(AdapterView<?> parent) {
   }
}
