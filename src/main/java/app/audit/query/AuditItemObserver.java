/*
 * Reacts to the first value of an audit item LiveData. If the item has an id, the item's auth
 * allows reading, a user session is logged in, the network check passes and sync is enabled, it
 * starts SyncAuditItemService with the facility, audit and item as intent extras. Whatever the
 * outcome, it then detaches from that LiveData, so it acts at most once.
 */
package app.audit.query;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import app.session.UserSession;
import app.sync.SyncSettings;
import com.belmenix.audit.utils.NetworkUtil;

import com.belmenix.audit.models.remote.RemoteAudit;
import com.belmenix.audit.models.remote.RemoteAuditItem;
import com.belmenix.audit.models.remote.RemoteFacility;
import com.belmenix.audit.services.SyncAuditItemService;

public final class AuditItemObserver implements Observer<RemoteAuditItem> {
   public final FragmentActivity $activity;
   /**
    * The LiveData this observer was registered on, kept so that onChanged can remove the observer
    * from it.
    */
   public final LiveData $this_observeOnce;

   public AuditItemObserver(LiveData liveData, FragmentActivity activity) {
      this.$this_observeOnce = liveData;
      this.$activity = activity;
   }

   // Starts a background sync for the item once, then stops observing.
   @Override
   public final void onChanged(RemoteAuditItem item) {
      if(item.getAuditItemId() != null) {
         Activity activity = this.$activity;
         // Facility and audit are read from the item before the checks run, so getAudit must
         // return non-null whenever the item has an id.
         RemoteFacility facility = item.getAudit().getFacility();
         RemoteAudit audit = item.getAudit();
         if(item.getAuth().canRead() && UserSession.INSTANCE.isLoggedIn() && NetworkUtil.isCurrentlyConnectedWithoutWifiOnly(activity) && SyncSettings.isSyncEnabled()) {
            Intent intent = new Intent(activity, SyncAuditItemService.class);
            intent.putExtra("inFacility", facility);
            intent.putExtra("inAudit", audit);
            intent.putExtra("inAuditItem", item);
            intent.setAction("android.intent.action.SYNC");
            activity.startService(intent);
         }
      }

      // Also runs when the id is null, so an item without an id ends observation without starting
      // a sync.
      this.$this_observeOnce.removeObserver(this);
   }
}
