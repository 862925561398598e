/*
 * Shows a player list: the cached Jugadores named by the fragment arguments are displayed as soon
 * as the view is built, while SyncJugadoresTask downloads fresh data in the background. On success
 * the task rebuilds the list from the cache; on failure it shows an error toast. update() starts
 * another download.
 */
package com.bellalia.mundoindependiente.core;

import com.bellalia.mundoindependiente.R;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.bellalia.common.Entities.Jugadores;

public class FragmentPlantel extends BaseFragment {

    public static final String TITULO = "titulo";
    public static final String DATA_KEY = "dataKey";
    public static final String URL_DATA_FILE = "urlDataFile";

    /**
     * Replaced on each PopulateListView call; the background task builds its own separate
     * instance.
     */
    Jugadores jugadores;
    AdapterJugadores adapterJugadores;

    ListView mainListView;

    public FragmentPlantel() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {

        String titulo = getArguments().getString(TITULO);
        getActivity().getActionBar().setTitle(titulo);

        View rootView = inflater.inflate(R.layout.fragment_plantel, container, false);
        setFragmentView(rootView);
        mainListView = (ListView) rootView.findViewById(R.id.mainListView);

        // Cached players appear immediately, before the download that follows has finished.
        PopulateListView();
        SyncJugadores();

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void SyncJugadores() {
        getActivity().setProgressBarIndeterminateVisibility(true);
        // The empty string argument is not read by doInBackground.
        new SyncJugadoresTask().execute("");
    }

    private void PopulateListView() {

        try
        {
            // DATA_KEY names the cache entry and URL_DATA_FILE the download address, the same pair
            // the task syncs, so the redraw reads what the task stored.
            jugadores = new Jugadores(getActivity(), ConstValues.SHARED_PREFERENCE_NAME,getArguments().getString(DATA_KEY),getArguments().getString(URL_DATA_FILE));
            adapterJugadores = new AdapterJugadores(getActivity(), jugadores.getJugadores(), getResources());
            mainListView.setAdapter(adapterJugadores);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void update() {
        SyncJugadores();
    }

    private class SyncJugadoresTask extends AsyncTask<String, Void, String>
    {
        @Override
        protected String doInBackground(String... params)
        {
            String data = null;

            try
            {
                Jugadores jugadores = new Jugadores(getActivity(), ConstValues.SHARED_PREFERENCE_NAME,getArguments().getString(DATA_KEY) ,getArguments().getString(URL_DATA_FILE));
                // Only a true result from syncJugadores marks the task "Ok"; false or an exception
                // leaves null.
                if (jugadores.syncJugadores()) {
                    data = "Ok";
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                data = null;
            }

            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // An exception here, such as getActivity() returning null after detaching, is
                // caught and printed.
                getActivity().setProgressBarIndeterminateVisibility(false);

                if (result != null)
                {
                    // Rebuilds from the cache with a new adapter rather than updating the old one.
                    PopulateListView();
                } else {
                    Toast.makeText(getActivity(), R.string.error_descarga_datos, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
