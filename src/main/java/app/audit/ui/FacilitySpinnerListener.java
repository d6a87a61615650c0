/*
 * Maps spinner selections onto the facility of the detail fragment. Entries inside the fragment's
 * facility list set that facility's id on the fragment, and entries past the list open
 * FacilityActivity for a result with request code 1.
 */
package app.audit.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.belmenix.audit.activities.FacilityActivity;
import com.belmenix.audit.fragments.InternalActionDetailActivityFragment;
import com.belmenix.audit.models.remote.RemoteFacility;

public class FacilitySpinnerListener implements AdapterView.OnItemSelectedListener {
    public final InternalActionDetailActivityFragment fragment;

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        // The first spinner item is not a facility.
        position--;
        // Example with 3 facilities: position 0 becomes -1 and is ignored, positions 1 to 3 pick
        // indexes 0 to 2, and position 4 opens FacilityActivity.
        if (position >= 0) {
            if (position < InternalActionDetailActivityFragment.getFacilities(fragment).size()) {
                InternalActionDetailActivityFragment.setFacilityId(fragment, ((RemoteFacility) InternalActionDetailActivityFragment.getFacilities(fragment).get(position)).getId());
            } else {
                fragment.startActivityForResult(
                        new Intent(fragment.getActivity(), FacilityActivity.class),
                        1);
            }
        }
    }

    public FacilitySpinnerListener(InternalActionDetailActivityFragment fragment) {
        this.fragment = fragment;
    }
}
