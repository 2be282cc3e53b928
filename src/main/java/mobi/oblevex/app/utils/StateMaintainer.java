/*
 * Keeps arbitrary objects alive across activity recreation by storing them in a headless fragment
 * that retains its instance and is looked up by tag. firstTimeIn must be called before put or get,
 * because it is the only place that sets the fragment reference. It either finds the fragment left
 * by an earlier instance or creates and adds a new one.
 */
package mobi.oblevex.app.utils;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class StateMaintainer {

    private final String stateMaintainerTag;
    /**
     * Held weakly so this helper does not keep the manager alive. Once the reference is cleared,
     * firstTimeIn catches the resulting NullPointerException and returns false.
     */
    private final WeakReference<FragmentManager> fragmentManager;
    private StateMngFragment stateMaintainerFrag;


    public StateMaintainer(FragmentManager manager, String tag){
        fragmentManager = new WeakReference<>(manager);
        this.stateMaintainerTag = tag;
    }


    public boolean firstTimeIn()
    {
        try {
            // Look for existing StateMaintainer fragment
            stateMaintainerFrag = (StateMngFragment) fragmentManager.get().findFragmentByTag(stateMaintainerTag);
            if (stateMaintainerFrag == null) {
                // First time in, so create a new StateMaintainer and persist it
                stateMaintainerFrag = new StateMngFragment();
                // commit schedules the add asynchronously, so a lookup by the same tag before the
                // transaction runs still finds nothing.
                fragmentManager.get().beginTransaction().add(stateMaintainerFrag, stateMaintainerTag).commit();
                return true;
            }
        } catch (NullPointerException e) {}
        return false;
    }

    public void put(String key, Object obj) {
        stateMaintainerFrag.put(key, obj);
    }

    public <T> T get(String key) {
        return stateMaintainerFrag.get(key);
    }

    public static class StateMngFragment extends Fragment
    {
        /**
         * Survives configuration changes together with the retained fragment, so values put before
         * a rotation can be read after it.
         */
        private HashMap<String, Object> mData;


        public StateMngFragment() {
            super();
            mData = new HashMap<>();
        }


        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Retain this fragment across configuration changes
            setRetainInstance(true);
        }


        public void put(String key, Object obj) {
            mData.put(key, obj);
        }

        /**
         * The cast is unchecked, so a wrong target type fails with ClassCastException where the
         * caller assigns the result. A missing key gives null.
         */
        @SuppressWarnings("unchecked")
        public <T> T get(String key) {
            return (T) mData.get(key);
        }

    }

}
