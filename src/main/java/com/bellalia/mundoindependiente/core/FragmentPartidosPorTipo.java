/*
 * Shows the matches of one category, split into numbered round buttons, by reading the round id
 * list and each round's matches from the SharedPreferences cache and refreshing both in the
 * background. The fragment arguments give the title, the cache keys and the download addresses.
 * onResume draws the buttons from cached ids, starts SyncFechasTask to download the id list, then
 * loads and syncs the first id. SyncFechasTask stores the new list, redraws the buttons and calls
 * update(), which syncs the first round again. SyncPartidosTask syncs one round, refreshes alarms
 * and redraws the list; button clicks cancel the previous one through the shared syncPartidosTask
 * field.
 */
package com.bellalia.mundoindependiente.core;

import com.bellalia.mundoindependiente.R;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bellalia.common.Entities.Partido;
import com.bellalia.common.Entities.Partidos;
import com.bellalia.common.Utilities.DownloadDataHelper;
import com.bellalia.mundoindependiente.Utilities.PartidosAlarmManager;

import java.util.ArrayList;

public class FragmentPartidosPorTipo extends BaseFragment {

    /**
     * TITULO sets the action bar title; DATA_KEY with a round id appended names that round's
     * cached matches, and URL_DATA_FILE with "?IdTipoDePartido=" and the id gives their download
     * address.
     */
    public static final String TITULO = "titulo";
    public static final String DATA_KEY = "dataKey";
    public static final String URL_DATA_FILE = "urlDataFile";

    /**
     * DATA_KEY_FECHAS names the preference that holds the newline-separated round id list, and
     * URL_DATA_FILE_FECHAS is where SyncFechasTask downloads it from.
     */
    public static final String DATA_KEY_FECHAS = "dataKeyFechas";
    public static final String URL_DATA_FILE_FECHAS = "urlDataFileFechas";

    ListView mainListView;
    /**
     * Receives the list's first visible position in onPause and before each list rebuild.
     */
    int index = 0;
    /**
     * Stays null until PopulateFechas splits the cached list; onResume and update() skip syncing
     * while it is null.
     */
    String[] idFechas = null;
    View view;

    /**
     * Only the most recently started partidos task is kept, so a button click can cancel it before
     * starting its own.
     */
    private SyncPartidosTask syncPartidosTask;

    public FragmentPartidosPorTipo() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {

        String titulo = getArguments().getString(TITULO);
        getActivity().getActionBar().setTitle(titulo);

        View rootView = inflater.inflate(R.layout.fragment_partidos_por_tipo, container, false);
        // Kept so PopulateFechas and setSelected can find cntFechas outside onCreateView.
        view = rootView;
        setFragmentView(rootView);

        mainListView = (ListView) rootView.findViewById(R.id.mainListView);
        mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                // Only rows with a positive view id open PartidoDetalle, and that id is passed as
                // idPartido.
                if (view.getId() > 0)
                {
                    Intent intent = new Intent(getActivity(), PartidoDetalle.class);
                    intent.putExtra("idPartido", view.getId());

                    TextView equipo1 = (TextView)view.findViewById(R.id.equipo1);
                    TextView equipo2 = (TextView)view.findViewById(R.id.equipo2);

                    // The comparison ignores case, so a row showing "INDEPENDIENTE" against any
                    // other team sends showCalificaciones as true.
                    if (equipo1.getText().toString().equalsIgnoreCase("independiente") || equipo2.getText().toString().equalsIgnoreCase("independiente") )
                    {
                        intent.putExtra("showCalificaciones", true);
                    }
                    else
                    {
                        intent.putExtra("showCalificaciones", false);
                    }

                    startActivity(intent);
                }

            }
        });

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void SyncFechas() {
        // The spinner started here is hidden again in the task's onPostExecute, on success and on
        // failure.
        getActivity().setProgressBarIndeterminateVisibility(true);
        new SyncFechasTask().execute();
    }

    private void SyncPartidos(String fecha) {
        getActivity().setProgressBarIndeterminateVisibility(true);
        syncPartidosTask = new SyncPartidosTask();
        syncPartidosTask.execute(fecha);
    }

    private void PopulateFechas() {

        try
        {
            final LinearLayout cntFechas = (LinearLayout) view.findViewById(R.id.cntFechas);

            // Old buttons are removed first, because SyncFechasTask calls this again after each
            // download and would otherwise add the set twice.
            cntFechas.removeAllViews();

            SharedPreferences settings = getActivity().getSharedPreferences(ConstValues.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
            // With nothing cached the default "0" yields one button labelled "1" whose id is "0".
            String texto = settings.getString(getArguments().getString(DATA_KEY_FECHAS), "0");

            if (texto != null)
            {
                // The list holds one id per line. A cached "12\r\n13" gives "12" and "13", the ids
                // that the buttons, onResume and update() load.
                idFechas = texto.replace("\r","").split("\n");

                for (int i=0; i < idFechas.length; i++)
                {
                    final View fecha = View.inflate(getActivity(), R.layout.item_tipo_de_partido, null);

                    TextView txtFecha = (TextView)fecha.findViewById(R.id.itemTipoDePartido);

                    // The first button starts highlighted because onResume loads idFechas[0]; each
                    // redraw returns the highlight to it.
                    if (i == 0)
                    {
                        txtFecha.setBackgroundResource(R.drawable.fondo_tipo_partido_selected);
                    }

                    // The label is the 1-based position, not the id: an id "12" at index 0 shows
                    // "1".
                    txtFecha.setText(Integer.toString(i+1));

                    final String idFecha = idFechas[i];
                    txtFecha.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {
                            // The cached round is shown at once; cancelling the running task with
                            // cancel(true) keeps its onPostExecute from later redrawing a
                            // different round.
                            FragmentPartidosPorTipo.this.PopulateListView(idFecha);

                            if (syncPartidosTask != null)
                                syncPartidosTask.cancel(true);

                            FragmentPartidosPorTipo.this.SyncPartidos(idFecha);

                            setSelected(v);
                        }
                    });

                    cntFechas.addView(fecha);
                }
            }

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private void setSelected(View selectedView)
    {
        LinearLayout cntFechas = (LinearLayout) view.findViewById(R.id.cntFechas);

        // Each child is cast to LinearLayout and its first child taken as the button text, so
        // item_tipo_de_partido must keep that layout.
        for (int i = 0; i < cntFechas.getChildCount();  i++)
        {
            LinearLayout child = (LinearLayout)cntFechas.getChildAt(i);
            View txtFecha = child.getChildAt(0);
            txtFecha.setBackgroundResource(R.drawable.fondo_tipo_partido);
        }

        selectedView.setBackgroundResource(R.drawable.fondo_tipo_partido_selected);
    }

    private void PopulateListView(String idFecha)
    {

        try
        {
            index = mainListView.getFirstVisiblePosition();
            // The cache key and address both append the id: with DATA_KEY "k" and id "12" the key
            // is "k12" and the address ends in "?IdTipoDePartido=12".
            Partidos partidos = new Partidos(getActivity(), ConstValues.SHARED_PREFERENCE_NAME,getArguments().getString(DATA_KEY) + idFecha, getArguments().getString(URL_DATA_FILE) + "?IdTipoDePartido=" + idFecha);
            ArrayList<Partido> listpartidos = partidos.getData();
            AdapterPartidos adapterPartidos = new AdapterPartidos(getActivity(), listpartidos, getResources());
            mainListView.setAdapter(adapterPartidos);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        index = mainListView.getFirstVisiblePosition();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Buttons are built from the cache first so idFechas is set before the first round is
        // loaded; the download then runs in parallel.
        this.PopulateFechas();
        SyncFechas();

        if (idFechas != null) {
            this.PopulateListView(idFechas[0]);
            this.SyncPartidos(idFechas[0]);
        }
    }

    @Override
    public void update() {
        if (idFechas != null) {
            this.SyncPartidos(idFechas[0]);
        }
    }

    private class SyncFechasTask extends AsyncTask<String, Void, String>
    {
        @Override
        protected String doInBackground(String... params)
        {
            String data = null;

            try
            {
                DownloadDataHelper downloadDataHelper = new DownloadDataHelper();
                // A null result means the download failed; the cached list is then left as it was.
                StringBuilder texto = downloadDataHelper.downloadData(getArguments().getString(URL_DATA_FILE_FECHAS));

                if (texto != null)
                {
                    // Any non-null result tells onPostExecute to redraw; null makes it show the
                    // download error toast.
                    data = "Ok";
                    SharedPreferences settings = getActivity().getSharedPreferences(ConstValues.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString(getArguments().getString(DATA_KEY_FECHAS), texto.toString());
                    editor.commit();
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
                // If the fragment is no longer attached, getActivity() returns null and the
                // resulting exception is caught and printed.
                getActivity().setProgressBarIndeterminateVisibility(false);

                if (result != null)
                {
                    PopulateFechas();
                    update();

                } else {
                    Toast.makeText(getActivity(), R.string.error_descarga_datos, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private class SyncPartidosTask extends AsyncTask<String, Void, String>
    {
        /**
         * Kept from doInBackground so onPostExecute redraws the same round it synced.
         */
        String idFecha;

        @Override
        protected String doInBackground(String... params) {
            String data = null;

            try
            {
                idFecha = params[0];

                // An empty id counts as success without any download, and onPostExecute then
                // redraws from the cache.
                if (!idFecha.equalsIgnoreCase(""))
                {
                    Partidos partidos = new Partidos(getActivity(), ConstValues.SHARED_PREFERENCE_NAME,  getArguments().getString(DATA_KEY) + idFecha, getArguments().getString(URL_DATA_FILE) + "?IdTipoDePartido=" + idFecha);

                    // Alarms are refreshed only after a successful sync, from the freshly synced
                    // Partidos.
                    if (partidos.syncData())
                    {
                        PartidosAlarmManager.RefreshAlarms(getActivity(), partidos);
                        data = "Ok";
                    }
                }
                else {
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
                getActivity().setProgressBarIndeterminateVisibility(false);

                if (result != null)
                {
                    PopulateListView(idFecha);
                } else {
                    Toast.makeText(getActivity(), R.string.error_descarga_datos, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
