/*
 * Builds the front page: a news list, a panel with the next match and a button that opens the
 * comments. onCreateView registers ResponseReceiver, wires the click handlers and shows cached
 * news. onResume loads the cached next match and starts SyncDataTask, and update() also queues
 * RssService work whose completion broadcast makes the receiver redraw the news. The Updating flag
 * is shared between PopulateHoyListView and SyncDataTask. onPause marks the news read and
 * refreshes the widget, and onDestroyView unregisters the receiver.
 */
package com.bellalia.mundoindependiente.core;

import com.bellalia.mundoindependiente.R;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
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
import com.bellalia.common.Utilities.FirebaseTracker;
import com.bellalia.mundoindependiente.Utilities.PartidosAlarmManager;
import com.bellalia.rssservice_library.NewsList;
import com.bellalia.rssservice_library.RssJobIntentService;
import com.bellalia.rssservice_library.RssService;
import com.google.android.gms.ads.AdListener;

import java.util.ArrayList;

public class FragmentPortada extends BaseFragment {

    public static final String TITULO = "titulo";

    NewsList newsList;
    ListView newsListView;
    ListView hoyListView;
    LinearLayout cntFacebookCommentsButton;

    LinearLayout cntHoy;
    private ResponseReceiver receiver;

    /**
     * True only while PopulateHoyListView is building the panel; SyncDataTask skips its redraw
     * when it sees it set.
     */
    private boolean Updating = false;

    public FragmentPortada() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {

        String titulo = getArguments().getString(TITULO);
        getActivity().getActionBar().setTitle(titulo);

        // Register for the particular broadcast based on ACTION
        IntentFilter filter = new IntentFilter(ConstValues.ACTION_RESP);
        // The default category is added to the filter along with the ACTION_RESP action.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        receiver = new ResponseReceiver();
        // Registered on the application context for ACTION_RESP, the action that RefreshNews
        // passes as ActionResp, so the news list is reloaded after a download. Every onCreateView
        // registers a new receiver, and onDestroyView unregisters it.
        getActivity().getApplicationContext().registerReceiver(receiver, filter);

        View rootView = inflater.inflate(R.layout.fragment_portada, container, false);
        setFragmentView(rootView);

        newsListView = (ListView) rootView.findViewById(R.id.newsListView);
        hoyListView = (ListView) rootView.findViewById(R.id.hoyListView);
        hoyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                // Only rows with a positive view id open PartidoDetalle, with that id sent as
                // idPartido.
                if (view.getId() > 0)
                {
                    Intent intent = new Intent(getActivity(), PartidoDetalle.class);
                    intent.putExtra("idPartido", view.getId());

                    TextView equipo1 = (TextView)view.findViewById(R.id.equipo1);
                    TextView equipo2 = (TextView)view.findViewById(R.id.equipo2);

                    // Case is ignored, so "Independiente" on either side sends showCalificaciones
                    // as true.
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

        cntHoy = (LinearLayout) rootView.findViewById(R.id.cntHoy);

        cntFacebookCommentsButton = (LinearLayout) rootView.findViewById(R.id.cntFacebookCommentsButton);
        cntFacebookCommentsButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                try {
                    Fragment fragmentComentarios = new FragmentComentarios();
                    Bundle params = new Bundle();
                    params.putString(FragmentComentarios.TITULO, "Comentarios");
                    // The comments screen gets 0 as its ID_PARTIDO, the same value appended to its
                    // download address.
                    params.putInt(FragmentComentarios.ID_PARTIDO, 0);
                    params.putString(FragmentComentarios.DATA_KEY, ConstValues.DATA_KEY_COMENTARIOS);
                    params.putString(FragmentComentarios.URL_DATA_FILE, "http://www.torneos-data.example/apps//torneos/GetComentarios2.asp?IdApp=3&IdPartido=" + Integer.toString(0));
                    fragmentComentarios.setArguments(params);
                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.animator.enter_anim,R.animator.exit_anim);
                    fragmentTransaction.replace(R.id.content_frame, fragmentComentarios);
                    // Added to the back stack so Back returns to this front page.
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                try
                {
                    TextView linkNews = (TextView) view.findViewById(R.id.linkNews);
                    // Rows with an empty link text are ignored.
                    if (!linkNews.getText().toString().equals(""))
                    {
                        openWebURL(linkNews.getText().toString());
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        });

        PopulateNewsListView();

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Counts news opens in StopCount and, every InterstitialFq opens, shows an interstitial before
     * the browser. With the defaults (StopCount 1, InterstitialFq 5), the first four opens raise
     * StopCount to 2 through 5. The fifth finds 5 == 5 and shows the ad, resets StopCount to 1,
     * and opens the browser in onAdClosed. If the ad cannot be shown, the browser opens directly
     * and StopCount stays 5, so the next open tries again. With InterstitialOn other than 1 the
     * browser opens directly every time.
     */
    public void openWebURL(final String inURL) {

        // Nothing happens when the fragment is not attached, since getActivity() and getString()
        // need an activity.
        if (isAdded())
        {
            // These counters live in a preferences file named after app_name with its spaces
            // removed.
            SharedPreferences settings = getActivity().getSharedPreferences(getString(R.string.app_name).replace(" ",""), Context.MODE_PRIVATE);

            if (settings.getInt("InterstitialOn",1) == 1)
            {
                final int StopCount = settings.getInt("StopCount",1);

                if (StopCount == settings.getInt("InterstitialFq",5))
                {
                    final MainActivity mainact = (MainActivity) getActivity();

                    // The listener is set before showInterstitial so the browser opens, and a new
                    // ad loads, only once the ad is closed.
                    mainact.getFmbmInterstitial().setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();

                            try {
                                Intent browse = new Intent(Intent.ACTION_VIEW , Uri.parse(inURL));
                                startActivity(browse);
                                mainact.reloadInterstitial();

                            } catch (Exception ex) {
                                Toast.makeText(getActivity().getBaseContext(), getActivity().getString(R.string.error_msg),
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    });

                    if (((MainActivity) getActivity()).showInterstitial())
                    {
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putInt("StopCount", 1);
                        editor.commit();
                    }
                    else
                    {
                        Intent browse = new Intent(Intent.ACTION_VIEW , Uri.parse(inURL) );
                        startActivity(browse);
                    }
                }
                else
                {
                    // Each open that shows no ad raises the counter and asks the activity to
                    // reload the interstitial.
                    int newStopCount = StopCount + 1;
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putInt("StopCount", newStopCount);
                    editor.commit();

                    ((MainActivity) getActivity()).reloadInterstitial();

                    Intent browse = new Intent(Intent.ACTION_VIEW , Uri.parse(inURL) );
                    startActivity(browse);
                }
            }
            else
            {
                Intent browse = new Intent(Intent.ACTION_VIEW , Uri.parse(inURL) );
                startActivity(browse);
            }
        }
    }

    private void PopulateNewsListView() {

        try
        {
            // The first visible row and its pixel offset are saved so the rebuild keeps the scroll
            // position. For example, row 3 scrolled 40 px up with no padding gives top -40, which
            // setSelectionFromTop restores.
            int index = newsListView.getFirstVisiblePosition();
            int top = 0;
            View v = newsListView.getChildAt(0);
            if (v != null)
            {
                top =  v.getTop() - newsListView.getPaddingTop();
            }

            newsList = new NewsList(getActivity());
            newsList.setNewsVista();
            AdapterNews adapterNews = new AdapterNews(getActivity(), newsList.getTop30NewsList(), getResources());
            newsListView.setAdapter(adapterNews);

            newsListView.setSelectionFromTop(index, top);

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private void PopulateHoyListView() {

        try
        {
            Updating = true;

            Partidos partidos = new Partidos(getActivity(), ConstValues.SHARED_PREFERENCE_NAME, ConstValues.DATA_KEY_HOY, "http://www.torneos-data.example/apps//torneos/GetProximoPartidoPorEquipo.asp?IdEquipo=21");
            ArrayList<Partido> listpartidos = partidos.getData();

            // An empty result hides the panel; otherwise it is shown only while the
            // partido_portada preference is on, which defaults to true.
            if (listpartidos.isEmpty())
            {
                cntHoy.setVisibility(View.GONE);
            }
            else
            {
                AdapterPartidos adapterPartidos = new AdapterPartidos(getActivity(), listpartidos, getResources());
                hoyListView.setAdapter(adapterPartidos);

                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                Boolean show_partido_portada = sharedPreferences.getBoolean("partido_portada", true);
                if (show_partido_portada) {cntHoy.setVisibility(View.VISIBLE);}
            }

            // Also reset in the catch block, so an exception does not leave SyncDataTask's redraw
            // blocked.
            Updating = false;
        }
        catch (Exception ex)
        {
            Updating = false;
            ex.printStackTrace();
        }
    }

    private void SyncData() {
        getActivity().setProgressBarIndeterminateVisibility(true);
        new SyncDataTask().execute("");
    }

    private void RefreshNews()
    {
        try
        {
            // The spinner is hidden by ResponseReceiver when the service broadcasts ACTION_RESP.
            getActivity().setProgressBarIndeterminateVisibility(true);

            Intent sIntent = new Intent(getActivity(), RssService.class);
            sIntent.putExtra("UrlFeedsList", "http://www.torneos-data.example/apps//torneos/GetFeedsPorEquipo.asp?IdEquipo=21");
            sIntent.putExtra("ShowNotifications", PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("notifications_new_message", true));
            sIntent.putExtra("NotificationColor", Color.RED);
            sIntent.putExtra("NotificationTitle", getResources().getString(R.string.app_name));
            sIntent.putExtra("NotificationText","Hay noticias nuevas para leer");
            sIntent.putExtra("PackageName","com.bellalia.mundoindependiente");
            sIntent.putExtra("ClassName","com.bellalia.mundoindependiente.core.MainActivity");
            sIntent.putExtra("FragmentId","Portada");
            sIntent.putExtra("ActionResp", ConstValues.ACTION_RESP);
            sIntent.putExtra("datakeyfeeds", ConstValues.DATA_KEY_FEEDS);
            // The extras tell the service which feed list to load, how to notify, which activity
            // and fragment a notification opens, and which action to broadcast when done.
            RssJobIntentService.enqueueWork(getActivity(), sIntent);

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        try
        {
            newsList = new NewsList(getActivity());
            // The news list is rebuilt here so setNewsLeidas runs on a fresh instance before the
            // widget is told to redraw.
            newsList.setNewsLeidas();
            RefreshWidget();
            super.onPause();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        // Unregisters the receiver that onCreateView registered on the same application context.
        getActivity().getApplicationContext().unregisterReceiver(receiver);
        super.onDestroyView();
    }

    @Override
    public void update() {
        // The match panel is synced only while partido_portada is on; news is refreshed every
        // time.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        Boolean show_partido_portada = sharedPreferences.getBoolean("partido_portada", true);
        if(show_partido_portada)
        {
            this.SyncData();
        }
        RefreshNews();
        super.update();
    }


    @Override
    public void onResume() {
        super.onResume();

        // An analytics event is sent on every resume.
        FirebaseTracker.sendEvent("Portada Mundo Independiente", "Visita", this.getActivity());

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        Boolean show_partido_portada = sharedPreferences.getBoolean("partido_portada", true);

        // The comments button is shown unless facebook_comments_button is off; it defaults to
        // true.
        Boolean show_partido_comentarios = sharedPreferences.getBoolean("facebook_comments_button", true);
        if(show_partido_comentarios)
        {
            cntFacebookCommentsButton.setVisibility(View.VISIBLE);
        }
        else
        {
            cntFacebookCommentsButton.setVisibility(View.GONE);
        }

        if(show_partido_portada)
        {
            // The cached match is shown first, then SyncDataTask downloads fresh data and redraws
            // it.
            this.PopulateHoyListView();
            this.SyncData();
        }
        else
        {
            cntHoy.setVisibility(View.GONE);
        }
    }

    private void RefreshWidget() {
        // An explicit intent, so only WidgetPartido receives the "refreshView" broadcast.
        Intent intent = new Intent(getActivity(), WidgetPartido.class);

        // The action for the intent is "refreshView"
        intent.setAction("refreshView");

        // Ask the widget to refresh its view
        getActivity().sendBroadcast(intent);
    }

    public class ResponseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try
            {
                // Called on the main thread, so the news list can be rebuilt here directly.
                PopulateNewsListView();
                getActivity().setProgressBarIndeterminateVisibility(false);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    private class SyncDataTask extends AsyncTask<String, Void, String>
    {
        @Override
        protected String doInBackground(String... params)
        {
            // Stays null when syncData returns false or throws, which makes onPostExecute show the
            // error toast.
            String data = null;

            try
            {
                Partidos partidos = new Partidos(getActivity(), ConstValues.SHARED_PREFERENCE_NAME, ConstValues.DATA_KEY_HOY, "http://www.torneos-data.example/apps//torneos/GetProximoPartidoPorEquipo.asp?IdEquipo=21");

                if (partidos.syncData())
                {
                    // Alarms are refreshed from the newly synced match data before the panel is
                    // redrawn.
                    PartidosAlarmManager.RefreshAlarms(getActivity(), partidos);
                    data = "Ok";
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }

            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                getActivity().setProgressBarIndeterminateVisibility(false);

                if (result != null)
                {
                    // The redraw is skipped while PopulateHoyListView is already running.
                    if (!Updating)
                        PopulateHoyListView();

                } else {
                    Toast.makeText(getActivity(), R.string.error_descarga_datos, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
