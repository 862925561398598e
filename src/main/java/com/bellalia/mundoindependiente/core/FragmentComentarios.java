/*
 * Comments screen for one match. onCreateView shows the cached comments at once and then starts a
 * background sync. Sending a comment posts it and then resyncs through the same task, which
 * redraws the list from the cache when it ends. Every read and sync builds a new CachedDataFile
 * over the same preferences file and key, so both see one shared cache.
 */
package com.bellalia.mundoindependiente.core;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.bellalia.common.Entities.CachedDataFile;
import com.bellalia.common.Utilities.DownloadDataHelper;
import com.bellalia.mundoindependiente.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Comments of a match (idPartido 0: the general ones). Cached comments under DATA_KEY are shown
 * first, then refreshed from URL_DATA_FILE. A new comment is posted, then the list is resynced.
 */
public class FragmentComentarios extends BaseFragment {

    /**
     * Argument keys. TITULO, DATA_KEY and URL_DATA_FILE hold strings; ID_PARTIDO holds an int.
     */
    public static final String TITULO = "titulo";
    public static final String ID_PARTIDO = "idPartido";
    public static final String DATA_KEY = "dataKey";
    public static final String URL_DATA_FILE = "urlDataFile";

    /**
     * Record fields in order, which are also the SimpleAdapter keys mapped to the nick, fecha and
     * comentario views.
     */
    private static final String[] CAMPOS = {"nick", "fecha", "comentario"};

    ListView mainListView;
    EditText txtComentario;

    public FragmentComentarios() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        String titulo = getArguments().getString(TITULO);
        // The host activity must have an action bar, or this throws.
        getActivity().getActionBar().setTitle(titulo);

        View rootView = inflater.inflate(R.layout.fragment_comentarios, container, false);
        setFragmentView(rootView);
        mainListView = (ListView) rootView.findViewById(R.id.mainListView);
        txtComentario = (EditText) rootView.findViewById(R.id.txtComentario);

        rootView.findViewById(R.id.btnEnviar).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Text made only of spaces counts as empty and is rejected below.
                String comentario = txtComentario.getText().toString().trim();
                if (comentario.equals(""))
                {
                    Toast.makeText(getActivity(), "Escribí un comentario", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    getActivity().setProgressBarIndeterminateVisibility(true);
                    // Passing the comment makes the task post it before the sync.
                    new SyncComentariosTask().execute(comentario);
                }
            }
        });

        // The cached list appears at once, and update replaces it when the download finishes.
        PopulateListView();
        update();

        // Returns rootView through BaseFragment.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Rebuilt on each call from the arguments. Same file and key, so every instance sees the same
     * cache.
     */
    private CachedDataFile getComentarios() {
        return new CachedDataFile(getActivity(), ConstValues.SHARED_PREFERENCE_NAME, getArguments().getString(DATA_KEY), getArguments().getString(URL_DATA_FILE));
    }

    private void PopulateListView() {
        ArrayList<HashMap<String, String>> comentarios = new ArrayList<HashMap<String, String>>();
        // Each record needs at least three fields, or CAMPOS indexing throws.
        for (String[] campos : getComentarios().getRecords())
        {
            HashMap<String, String> comentario = new HashMap<String, String>();
            for (int i = 0; i < CAMPOS.length; i++)
                comentario.put(CAMPOS[i], campos[i]);
            comentarios.add(comentario);
        }
        mainListView.setAdapter(new SimpleAdapter(getActivity(), comentarios, R.layout.item_comentario, CAMPOS, new int[]{R.id.nick, R.id.fecha, R.id.comentario}));
    }

    @Override
    public void update() {
        // Progress stays on until onPostExecute hides it.
        getActivity().setProgressBarIndeterminateVisibility(true);
        new SyncComentariosTask().execute();
    }

    // With a comment as its parameter, posts it before the sync.
    private class SyncComentariosTask extends AsyncTask<String, Void, String>
    {
        /**
         * True only after a successful post, so the box is cleared only when the comment reached
         * the server.
         */
        boolean posted = false;

        @Override
        protected String doInBackground(String... params)
        {
            try
            {
                if (params.length > 0)
                {
                    // getInt returns 0 when no id was stored. Nick and comment are URL-encoded;
                    // the app id is sent as it is.
                    String postData = "IdApp=" + ConstValues.APP
                            + "&IdPartido=" + getArguments().getInt(ID_PARTIDO)
                            + "&Nick=" + URLEncoder.encode(ConstValues.googleNickName, "UTF-8")
                            + "&Comentario=" + URLEncoder.encode(params[0], "UTF-8");
                    // A failed post ends the task before any sync, so the cache is not touched.
                    if (new DownloadDataHelper().downloadData(ConstValues.URL_INSERT_COMENTARIO, postData) == null)
                        return null;
                    posted = true;
                }
                // Reached after a successful post or with no comment. If the post worked but the
                // sync fails, result is null, so the comment stays in the box and the error toast
                // shows.
                return getComentarios().sync() ? "Ok" : null;
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // getActivity returns null once the fragment is detached, so a late result would
            // throw; the catch absorbs that.
            try {
                getActivity().setProgressBarIndeterminateVisibility(false);

                if (result != null)
                {
                    if (posted)
                        txtComentario.setText("");
                    // Redraws from the cache just written by sync.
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
