/*
 * A Fragment subclass that declares no members and relies only on inherited behavior.
 */
package sg.bigo.livesdk.room.liveroomlist;

import androidx.fragment.app.Fragment;

public class RoomListFragment extends Fragment {
}
