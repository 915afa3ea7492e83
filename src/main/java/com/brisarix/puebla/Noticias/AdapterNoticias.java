/*
 * Binds a list of Parse feed objects to list rows, picking one of two layouts from each object's
 * "type" field. News-style items get a section, age label, title, image, like counter and
 * WhatsApp, Facebook and Twitter share buttons, while "mvp" items show three players with vote
 * counts. A key/value cache keyed by object id records whether this device has liked an item ("1")
 * or voted for player 1, 2 or 3 ("11", "12", "13"). getView seeds that entry with "0", and the
 * click listeners check and update it before saving an increment to Parse in the background.
 * Likes, votes and shares are reported to GamificationFunctions and logged as Flurry events, and
 * update appends more objects and refreshes the list.
 */
package com.brisarix.puebla.Noticias;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.flurry.android.FlurryAgent;
import com.brisarix.puebla.Gamification.GamificationFunctions;
import com.brisarix.puebla.Login.ActivityLogin;
import com.brisarix.puebla.MainActivity;
import com.brisarix.puebla.R;
import com.brisarix.puebla.utils.CManager;
import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.Date;

public class AdapterNoticias extends BaseAdapter {

    /**
     * Log tag, used by update when it reports the new list size.
     */
    private static final String TAG = "AdapterNoticias";
    /**
     * Lifecycle helper handed in by the hosting fragment; the native Facebook share dialog is
     * presented and counted only when it is not null.
     */
    private UiLifecycleHelper uiHelper;
    private final String NAME = "";
    /**
     * Caption shared by both Facebook paths, the native share dialog and the web feed dialog.
     */
    private final String CAPTION = "Puebla Oficial";
    /**
     * Description text sent with every Facebook share, native or web.
     */
    private final String DESCRIPTION = "¡Descarga tu app de Puebla Oficial y disfruta lo mismo que yo!";
    /**
     * The list given to the constructor, kept by reference, so update also appends to the caller's
     * list and the caller's changes show up here.
     */
    private ArrayList<ParseObject> lista;
    /**
     * Used to inflate rows, read resources, start share intents and host dialogs and toasts.
     */
    private FragmentActivity activity;
    //non-hardcoded values:
    public static int itemClicked = 0;
    /**
     * Shared by all rows' share listeners; each click reassigns it from ParseUser.getCurrentUser
     * before checking it.
     */
    private ParseUser currentUser;

    /**
     * The adapter only reads and appends to l; uiHelperFragment may be null, which turns off the
     * native Facebook share path.
     */
    public AdapterNoticias(FragmentActivity act, ArrayList<ParseObject> l, UiLifecycleHelper uiHelperFragment) {
        activity = act;
        lista = l;
        uiHelper = uiHelperFragment;
    }


    /**
     * Builds a Spanish "time ago" label from date to now. Up to 60 s gives "un momento"; under an
     * hour, whole minutes; under a day, hours; under a week, days; then weeks, then months. Past
     * the last limit it gives "mucho". Each count is truncated, so 90 minutes (5,400,000 ms)
     * gives "Hace 1 hora(s)".
     */
    public static String getHace(Date date) {
        String out;
        try {
            out = "Hace ";
            long parseMilis = date.getTime();
            long diferencia = System.currentTimeMillis() - parseMilis;
            // A date in the future gives a negative difference and also lands here, so it reads
            // "Hace un momento".
            if (diferencia <= DateUtils.MINUTE_IN_MILLIS) {
                out += "un momento";
            } else if (diferencia >= DateUtils.HOUR_IN_MILLIS) {
                // Each branch divides by its own unit and casts to int, so every count is
                // truncated toward zero.
                if (diferencia >= DateUtils.DAY_IN_MILLIS) {
                    if (diferencia >= DateUtils.WEEK_IN_MILLIS) {
                        // The month and year limits are double literals, so diferencia is widened
                        // to double for these comparisons and for the division below.
                        if (diferencia >= 2.62974383E9) {
                            if (diferencia >= 3.1556926E10) {
                                if (diferencia >= 3.1556926E10) {
                                    out += "mucho";
                                }
                            } else {
                                // Example: 6.0E9 ms divided by 2.62974383E9 is about 2.28, which
                                // truncates to 2 and gives "Hace 2 mese(s)".
                                int val = (int)(diferencia / 2.62974383E9);
                                // Only a count of exactly 1 gets the singular "mes"; the other
                                // units always use the "(s)" form.
                                if (val == 1) {
                                    out += val + " mes";
                                } else {
                                    out += val + " mese(s)";
                                }
                            }
                        } else {
                            // Example: 10 days is 864,000,000 ms; divided by WEEK_IN_MILLIS
                            // (604,800,000) that truncates to 1, giving "Hace 1 semana(s)".
                            out += (int)(diferencia / DateUtils.WEEK_IN_MILLIS) + " semana(s)";
                        }
                    } else {
                        // Example: 3 days and 5 hours truncates to 3, giving "Hace 3 día(s)".
                        out += (int)(diferencia / DateUtils.DAY_IN_MILLIS) + " día(s)";
                    }
                } else {
                    out += (int)(diferencia / DateUtils.HOUR_IN_MILLIS) + " hora(s)";
                }
            } else {
                // Example: 150,000 ms divided by 60,000 truncates to 2, giving "Hace 2 minuto(s)".
                out += (int)(diferencia / DateUtils.MINUTE_IN_MILLIS) + " minuto(s)";
            }
        }
        catch (Exception e) {
            // Any exception replaces the label; a null date throws NullPointerException at
            // getTime, so an object without a date shows "Hace mucho".
            out = "Hace mucho";
        }
        return out;
    }

    @Override
    public int getCount() {
        // Follows lista directly, so items appended by update are counted once
        // notifyDataSetChanged runs.
        return lista.size();
    }

    @Override
    public ParseObject getItem(int position) {
        return lista.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id; since update only appends, the ids of rows already shown
        // stay the same.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        //rows are always inflated again, the holder of a recycled view is not reused
        boolean recycleViews = false;

        // The same object is captured by every listener built below, so clicks act on the item
        // this row was bound to.
        final ParseObject object = getItem(position);

        TextView kindFeed, timeAgoFeed, titleFeed, likeFeed;
        ImageView imagePlayVideo, imageLike, imagewhats, imageFace, imageTwitt, imageFeed;
        TextView kindEntertainment, timeAgoEntertainment, titleEntertainment, scorePlayer1, scorePlayer2, scorePlayer3;
        ImageView imagePlayer1, imageSelectorPlayer1, imagePlayer2, imageSelectorPlayer2, imagePlayer3, imageSelectorPlayer3;
        LinearLayout player1, player2, player3, holderLike;

        //SET CACHE FOR UNIQUE USER
        if (CManager.getCache(object.getObjectId()) == null) {
            // "0" means this device has neither liked nor voted; the listeners change it to "1"
            // for a news like or "11", "12", "13" for a player vote.
            CManager.setCache(object.getObjectId(), "0");
        }

        // type is true only when the object exists and has a "type" string; when it is false
        // nothing is bound and convertView is returned as it was received.
        boolean type = object != null ? object.getString("type") != null : false;
        if (type) {
            //NOticia
            if (type && object.getString("type").equalsIgnoreCase("news")
                    || object.getString("type").equalsIgnoreCase("galleries")
                    || object.getString("type").equalsIgnoreCase("web")
                    || object.getString("type").equalsIgnoreCase("videos")
                    || object.getString("type").equalsIgnoreCase("audios")
                    || object.getString("type").equalsIgnoreCase("vine")
                    || object.getString("type").equalsIgnoreCase("note")) {

                // With recycleViews false this branch runs for every row, so item_noticias is
                // inflated on each call and any convertView passed in is ignored.
                if (convertView == null || !recycleViews) {
                    convertView = activity.getLayoutInflater().inflate(R.layout.item_noticias, parent, false);
                    kindFeed = (TextView) convertView.findViewById(R.id.textViewKindFeed);
                    timeAgoFeed = (TextView) convertView.findViewById(R.id.textViewTimeAgoFeed);
                    titleFeed = (TextView) convertView.findViewById(R.id.textViewTitleFeed);
                    likeFeed = (TextView) convertView.findViewById(R.id.textViewLikeFeed);
                    imageFeed = (ImageView) convertView.findViewById(R.id.imageViewImageFeed);
                    imagePlayVideo = (ImageView) convertView.findViewById(R.id.imageViewPlayVideo);
                    imageLike = (ImageView) convertView.findViewById(R.id.imageViewImageLike);
                    imagewhats = (ImageView) convertView.findViewById(R.id.imageViewImageWhats);
                    imageFace = (ImageView) convertView.findViewById(R.id.imageViewImageFace);
                    imageTwitt = (ImageView) convertView.findViewById(R.id.imageViewImageTwitt);
                    holderLike = (LinearLayout) convertView.findViewById(R.id.holderLike);
                    // The entertainment views are stored as null so one ViewHolder class can serve
                    // both layouts.
                    kindEntertainment = null;
                    timeAgoEntertainment = null;
                    titleEntertainment = null;
                    imagePlayer1 = null;
                    imagePlayer2 = null;
                    imagePlayer3 = null;
                    imageSelectorPlayer1 = null;
                    imageSelectorPlayer2 = null;
                    imageSelectorPlayer3 = null;
                    scorePlayer1 = null;
                    scorePlayer2 = null;
                    scorePlayer3 = null;
                    player1 = null;
                    player2 = null;
                    player3 = null;
                    // The views found above are stored in the row's tag, where the else branch
                    // reads them back when a view is reused.
                    convertView.setTag(new ViewHolder(kindFeed, timeAgoFeed, titleFeed, likeFeed, imageFeed, imageLike, imagePlayVideo, imagewhats, imageFace, imageTwitt, holderLike,
                            kindEntertainment, timeAgoEntertainment, titleEntertainment, imagePlayer1, imageSelectorPlayer1, scorePlayer1, imagePlayer2, imageSelectorPlayer2, scorePlayer2, imagePlayer3,
                            imageSelectorPlayer3, scorePlayer3, player1, player2, player3));
                } else {
                    // Reached only when recycleViews is true and a non-null view is passed in.
                    ViewHolder h = (ViewHolder) convertView.getTag();
                    kindFeed = h.kindFeed;
                    timeAgoFeed = h.timeAgoFeed;
                    titleFeed = h.titleFeed;
                    likeFeed = h.likeFeed;
                    imageFeed = h.imageFeed;
                    imageLike = h.imageLike;
                    imagePlayVideo = h.imagePlayVideo;
                    imagewhats = h.imagewhats;
                    imageFace = h.imageFace;
                    imageTwitt = h.imageTwitt;
                    holderLike = h.holderLike;
                    kindEntertainment = h.kindEntertainment;
                    timeAgoEntertainment = h.timeAgoEntertainment;
                    titleEntertainment = h.titleEntertainment;
                    imagePlayer1 = h.imagePlayer1;
                    imageSelectorPlayer1 = h.imageSelectorPlayer1;
                    scorePlayer1 = h.scorePlayer1;
                    imagePlayer2 = h.imagePlayer2;
                    imageSelectorPlayer2 = h.imageSelectorPlayer2;
                    scorePlayer2 = h.scorePlayer2;
                    imagePlayer3 = h.imagePlayer3;
                    imageSelectorPlayer3 = h.imageSelectorPlayer3;
                    scorePlayer3 = h.scorePlayer3;
                    player1 = h.player1;
                    player2 = h.player2;
                    player3 = h.player3;
                }
                kindFeed.setText(object.getString("section"));
                // A missing "date" field gives null, which getHace turns into "Hace mucho".
                timeAgoFeed.setText(getHace(object.getDate("date")));
                titleFeed.setText(object.getString("title"));

                // The play overlay is switched on for both "videos" and "audios" items.
                if (object.getString("type").equalsIgnoreCase("videos") || object.getString("type").equalsIgnoreCase("audios"))
                    imagePlayVideo.setVisibility(View.VISIBLE);

                //////LIKE
                if (object.getNumber("like") == null) {
                    likeFeed.setText("Me gusta");
                } else {

                    // Any value but "0" counts as liked here: the like icon is swapped in and the
                    // count is coloured navy blue.
                    if (!CManager.getCache(object.getObjectId()).equalsIgnoreCase("0")) {
                        likeFeed.setText("" + object.getInt("like"));
                        imageLike.setImageResource(R.drawable.like);
                        likeFeed.setTextColor(activity.getResources().getColor(R.color.navy_blue));
                    }else
                        likeFeed.setText("" + object.getInt("like"));
                }

                //IMAGE NEW
                if (object.getParseFile("image") != null)
                    UrlImageViewHelper.setUrlDrawable(imageFeed, object.getParseFile("image").getUrl());

                //action wa
                imagewhats.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Session and user are read at click time, not at bind time, so logging in
                        // or out after the row was drawn is taken into account.
                        Session session = Session.getActiveSession();
                        currentUser = ParseUser.getCurrentUser();

                        // Sharing needs both a current Parse user and an open Facebook session;
                        // otherwise a login dialog is shown.
                        if (currentUser != null && session.isOpened()) {

                            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                            sharingIntent.setType("text/plain");
                            sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            sharingIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            // Fixing the package makes the intent resolve only to WhatsApp's
                            // activities.
                            sharingIntent.setPackage("com.whatsapp");

                            // The shared text is only the image URL; an item without an image
                            // sends no EXTRA_TEXT.
                            if (object.getParseFile("image") != null)
                                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, object.getParseFile("image").getUrl());

                            try {
                                // An empty query result, when WhatsApp is not installed, is turned
                                // into ActivityNotFoundException so the same cantShare toast
                                // handles it.
                                if (activity.getPackageManager().queryIntentActivities(sharingIntent, 0).size() == 0) throw new android.content.ActivityNotFoundException();
                                // Because the package is fixed, the chooser titled with
                                // R.string.share lists only WhatsApp.
                                activity.startActivity(Intent.createChooser(sharingIntent, activity.getString(R.string.share)));
                                // The share is reported as soon as startActivity returns, whether
                                // or not the user finishes sending the message.
                                GamificationFunctions.shareWhats(activity, object.getObjectId());

                                //FLURRY
                                FlurryAgent.logEvent("WhatsApp");
                            } catch (android.content.ActivityNotFoundException e) {
                                Toast.makeText(activity, activity.getString(R.string.cantShare), Toast.LENGTH_LONG).show();
                            }

                        } else {

                            // The dialog is not cancelable, so only its buttons close it; "NO"
                            // just dismisses it.
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setCancelable(false);
                            builder.setTitle("No has iniciado sesión");
                            builder.setMessage(activity.getResources().getString(R.string.logIn) + "\n ¿Deseas iniciar sesión?");
                            builder.setNegativeButton("NO", null);
                            builder.setPositiveButton("Si", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // "Si" only toggles the static MainActivity.menu, where login
                                    // is reached.
                                    MainActivity.menu.toggle();
                                }
                            });
                            builder.show();
                        }
                    }
                });

                //ACTION FACE
                imageFace.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Session session = Session.getActiveSession();
                        currentUser = ParseUser.getCurrentUser();

                        // Same precondition as the WhatsApp button, but the dialog text uses
                        // R.string.logFace.
                        if (currentUser != null && session.isOpened()) {

                            // The native share dialog is used when the Facebook app can present
                            // it; otherwise the web feed dialog is the fallback.
                            if (FacebookDialog.canPresentShareDialog(activity.getApplicationContext(), FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {

                                // "" + title turns a missing title into the text "null"; the link
                                // is the image URL, or null when there is no image.
                                FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(activity)
                                        .setName("" + object.getString("title"))
                                        .setCaption(CAPTION)
                                        .setDescription(DESCRIPTION)
                                        .setLink(object.getParseFile("image") != null ? object.getParseFile("image").getUrl() : null)
                                        .setApplicationName(activity.getResources().getString(R.string.app_name))
                                        .build();

                                // trackPendingDialogCall lets the fragment's UiLifecycleHelper get
                                // the dialog's result; the share is counted when the dialog is
                                // presented, while the web fallback counts only after a post id
                                // comes back.
                                if (uiHelper != null && shareDialog != null) {
                                    uiHelper.trackPendingDialogCall(shareDialog.present());
                                    GamificationFunctions.shareFacebook(activity, object.getObjectId());
                                }
                            } else {
                                // The web fallback reports the share itself, from its completion
                                // callback.
                                publishFeedDialog(object, activity);
                            }

                            //FLURRY
                            FlurryAgent.logEvent("Facebook");

                        } else {

                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setCancelable(false);
                            builder.setTitle("No has iniciado sesión");
                            builder.setMessage(activity.getResources().getString(R.string.logFace) + "\n ¿Deseas iniciar sesión?");
                            builder.setNegativeButton("NO", null);
                            builder.setPositiveButton("Si", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    MainActivity.menu.toggle();
                                }
                            });
                            builder.show();
                        }
                    }
                });

                imageTwitt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Session session = Session.getActiveSession();
                        currentUser = ParseUser.getCurrentUser();

                        // Same login precondition and dialog as the WhatsApp button.
                        if (currentUser != null && session.isOpened()) {

                            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                            sharingIntent.setType("text/plain");
                            sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            sharingIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            // Fixing the package limits the share to the Twitter app.
                            sharingIntent.setPackage("com.twitter.android");

                            // Unlike the WhatsApp path, a missing app is caught before the intent
                            // is filled and gets its own Spanish toast instead of cantShare.
                            if (activity.getPackageManager().queryIntentActivities(sharingIntent, 0).size() == 0) {
                                Toast.makeText(activity, "Necesitas instalar twitter para poder compartir", Toast.LENGTH_SHORT).show();
                            } else {

                                // The image URL is the shared text; items without an image send a
                                // fixed Spanish string instead.
                                if (object.getParseFile("image") != null)
                                    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, object.getParseFile("image").getUrl());
                                else
                                    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Algún texto por aquí");

                                // The catch is kept for a start that still fails after the install
                                // check passed.
                                try {
                                    activity.startActivity(Intent.createChooser(sharingIntent, activity.getString(R.string.share)));
                                    GamificationFunctions.shareTwitter(activity, object.getObjectId());

                                    //FLURRY
                                    FlurryAgent.logEvent("Twitter");

                                } catch (android.content.ActivityNotFoundException e) {
                                    Toast.makeText(activity, activity.getString(R.string.cantShare), Toast.LENGTH_LONG).show();
                                }
                            }

                        } else {

                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setCancelable(false);
                            builder.setTitle("No has iniciado sesión");
                            builder.setMessage(activity.getResources().getString(R.string.logIn) + "\n ¿Deseas iniciar sesión?");
                            builder.setNegativeButton("NO", null);
                            builder.setPositiveButton("Si", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    MainActivity.menu.toggle();
                                }
                            });
                            builder.show();
                        }

                    }
                });

                //Like counter
                final TextView likeText = likeFeed;
                // Final copies of this row's like label and icon, so the listener and its
                // asynchronous save callback can update them later.
                final ImageView likeIcon = imageLike;

                //action when click like
                holderLike.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Only a "0" entry accepts a like. The entry becomes "1" before the save
                        // starts, so a second tap while saving, or after a failed save, shows the
                        // already-liked toast.
                        if (CManager.getCache(object.getObjectId()).equalsIgnoreCase("0")) {

                            CManager.setCache(object.getObjectId(), "1");
                            // The increment is applied to the local object and sent by
                            // saveInBackground; the callback runs later on completion.
                            object.increment("like");
                            object.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(ParseException e) {
                                    if (e == null) {
                                        // The count shown is read from the local object after the
                                        // save completes.
                                        likeText.setText("" + object.getInt("like"));
                                        likeIcon.setImageResource(R.drawable.like);
                                        likeText.setTextColor(activity.getResources().getColor(R.color.navy_blue));
                                        GamificationFunctions.like(activity);

                                        //FLURRY
                                        FlurryAgent.logEvent("MeGusta");
                                    } else {
                                        // On a failed save only a toast is shown; the cache entry
                                        // stays "1".
                                        Toast.makeText(activity, "Error de conexión", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });

                        } else {
                            // Any cache value other than "0" shows the R.string.iLike toast.
                            Toast.makeText(activity, R.string.iLike, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }//ENTRETENIMIENTO
            else if (type && object.getString("type").equalsIgnoreCase("mvp")) {

                // As in the news branch, item_entretenimiento is inflated on every call because
                // recycleViews is false.
                if (convertView == null || !recycleViews) {
                    convertView = activity.getLayoutInflater().inflate(R.layout.item_entretenimiento, parent, false);
                    // The news views are stored as null so the shared ViewHolder can hold this
                    // layout too.
                    kindFeed = null;
                    timeAgoFeed = null;
                    titleFeed = null;
                    likeFeed = null;
                    imageFeed = null;
                    imageLike = null;
                    imagePlayVideo = null;
                    imagewhats = null;
                    imageFace = null;
                    imageTwitt = null;
                    holderLike = null;
                    kindEntertainment = (TextView) convertView.findViewById(R.id.textViewKindEntertainment);
                    timeAgoEntertainment = (TextView) convertView.findViewById(R.id.textViewTimeAgoEntertainment);
                    titleEntertainment = (TextView) convertView.findViewById(R.id.textViewTitleEntertainment);
                    imagePlayer1 = (ImageView) convertView.findViewById(R.id.imageViewPlayer1);
                    imageSelectorPlayer1 = (ImageView) convertView.findViewById(R.id.imageViewSelectorPlayer1);
                    scorePlayer1 = (TextView) convertView.findViewById(R.id.textViewScorePlayer1);
                    imagePlayer2 = (ImageView) convertView.findViewById(R.id.imageViewPlayer2);
                    imageSelectorPlayer2 = (ImageView) convertView.findViewById(R.id.imageViewSelectorPlayer2);
                    scorePlayer2 = (TextView) convertView.findViewById(R.id.textViewScorePlayer2);
                    imagePlayer3 = (ImageView) convertView.findViewById(R.id.imageViewPlayer3);
                    imageSelectorPlayer3 = (ImageView) convertView.findViewById(R.id.imageViewSelectorPlayer3);
                    scorePlayer3 = (TextView) convertView.findViewById(R.id.textViewScorePlayer3);
                    player1 = (LinearLayout) convertView.findViewById(R.id.holderPlayer1);
                    player2 = (LinearLayout) convertView.findViewById(R.id.holderPlayer2);
                    player3 = (LinearLayout) convertView.findViewById(R.id.holderPlayer3);
                    convertView.setTag(new ViewHolder(kindFeed, timeAgoFeed, titleFeed, likeFeed, imageFeed, imageLike, imagePlayVideo, imagewhats, imageFace, imageTwitt, holderLike,
                            kindEntertainment, timeAgoEntertainment, titleEntertainment, imagePlayer1, imageSelectorPlayer1, scorePlayer1, imagePlayer2, imageSelectorPlayer2, scorePlayer2, imagePlayer3,
                            imageSelectorPlayer3, scorePlayer3, player1, player2, player3));
                } else {
                    ViewHolder h = (ViewHolder) convertView.getTag();
                    kindFeed = h.kindFeed;
                    timeAgoFeed = h.timeAgoFeed;
                    titleFeed = h.titleFeed;
                    likeFeed = h.likeFeed;
                    imageFeed = h.imageFeed;
                    imageLike = h.imageLike;
                    imagePlayVideo = h.imagePlayVideo;
                    imagewhats = h.imagewhats;
                    imageFace = h.imageFace;
                    imageTwitt = h.imageTwitt;
                    holderLike = h.holderLike;
                    kindEntertainment = h.kindEntertainment;
                    timeAgoEntertainment = h.timeAgoEntertainment;
                    titleEntertainment = h.titleEntertainment;
                    imagePlayer1 = h.imagePlayer1;
                    imageSelectorPlayer1 = h.imageSelectorPlayer1;
                    scorePlayer1 = h.scorePlayer1;
                    imagePlayer2 = h.imagePlayer2;
                    imageSelectorPlayer2 = h.imageSelectorPlayer2;
                    scorePlayer2 = h.scorePlayer2;
                    imagePlayer3 = h.imagePlayer3;
                    imageSelectorPlayer3 = h.imageSelectorPlayer3;
                    scorePlayer3 = h.scorePlayer3;
                    player1 = h.player1;
                    player2 = h.player2;
                    player3 = h.player3;
                }
                // Section, age label and title are bound as in the news layout, but to this
                // layout's own views.
                kindEntertainment.setText(object.getString("section"));
                timeAgoEntertainment.setText(getHace(object.getDate("date")));
                titleEntertainment.setText(object.getString("title"));

                // A missing vote count shows "0"; otherwise the Number's text form is shown, e.g.
                // an Integer 5 shows "5".
                if (object.getNumber("likesPlayer1") == null) {
                    scorePlayer1.setText("0");
                } else {
                    scorePlayer1.setText("" + object.getNumber("likesPlayer1"));
                }
                if (object.getNumber("likesPlayer2") == null) {
                    scorePlayer2.setText("0");
                } else {
                    scorePlayer2.setText("" + object.getNumber("likesPlayer2"));
                }
                if (object.getNumber("likesPlayer3") == null) {
                    scorePlayer3.setText("0");
                } else {
                    scorePlayer3.setText("" + object.getNumber("likesPlayer3"));
                }

                // Each player image is loaded by URL, and the callback swaps in a 160x160 circular
                // copy made by getRoundedShape.
                if (object.getParseFile("imagePlayer1") != null)
                    UrlImageViewHelper.setUrlDrawable(imagePlayer1, object.getParseFile("imagePlayer1").getUrl(), new UrlImageViewCallback() {
                        @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
                        @Override
                        public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
                            // getRoundedShape returns null for a null bitmap, so a failed load
                            // leaves the view with no image.
                            Bitmap bm = getRoundedShape(loadedBitmap);
                            imageView.setImageBitmap(bm);
                        }
                    });
                if (object.getParseFile("imagePlayer2") != null)
                    UrlImageViewHelper.setUrlDrawable(imagePlayer2, object.getParseFile("imagePlayer2").getUrl(), new UrlImageViewCallback() {
                        @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
                        @Override
                        public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
                            Bitmap bm = getRoundedShape(loadedBitmap);
                            imageView.setImageBitmap(bm);
                        }
                    });
                if (object.getParseFile("imagePlayer3") != null)
                    UrlImageViewHelper.setUrlDrawable(imagePlayer3, object.getParseFile("imagePlayer3").getUrl(), new UrlImageViewCallback() {
                        @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
                        @Override
                        public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
                            Bitmap bm = getRoundedShape(loadedBitmap);
                            imageView.setImageBitmap(bm);
                        }
                    });

                // A cache of "11", "12" or "13" marks the chosen player: that player's score takes
                // text_color and only its selector is on; "0" leaves the layout defaults.
                if (!CManager.getCache(object.getObjectId()).equalsIgnoreCase("0")) {

                    if (CManager.getCache(object.getObjectId()).equalsIgnoreCase("11")) {
                        scorePlayer1.setTextColor(activity.getResources().getColor(R.color.text_color));
                        imageSelectorPlayer1.setImageResource(R.drawable.player_select_on);
                        imageSelectorPlayer2.setImageResource(R.drawable.player_select_off);
                        imageSelectorPlayer3.setImageResource(R.drawable.player_select_off);
                    } else if (CManager.getCache(object.getObjectId()).equalsIgnoreCase("12")) {
                        scorePlayer2.setTextColor(activity.getResources().getColor(R.color.text_color));
                        imageSelectorPlayer1.setImageResource(R.drawable.player_select_off);
                        imageSelectorPlayer2.setImageResource(R.drawable.player_select_on);
                        imageSelectorPlayer3.setImageResource(R.drawable.player_select_off);
                    } else if (CManager.getCache(object.getObjectId()).equalsIgnoreCase("13")) {
                        scorePlayer3.setTextColor(activity.getResources().getColor(R.color.text_color));
                        imageSelectorPlayer1.setImageResource(R.drawable.player_select_off);
                        imageSelectorPlayer2.setImageResource(R.drawable.player_select_off);
                        imageSelectorPlayer3.setImageResource(R.drawable.player_select_on);
                    }

                }

                //views used inside the click listeners
                final ImageView selectorIcon1 = imageSelectorPlayer1, selectorIcon2 = imageSelectorPlayer2, selectorIcon3 = imageSelectorPlayer3;
                final TextView scoreText1 = scorePlayer1, scoreText2 = scorePlayer2, scoreText3 = scorePlayer3;

                //HANDLE CLICKS
                player1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // One vote per object on this device: only a "0" entry accepts it, and it
                        // becomes "11" before saving so later binding highlights player 1.
                        if (CManager.getCache(object.getObjectId()).equalsIgnoreCase("0")) {
                            CManager.setCache(object.getObjectId(), "11");
                            // The vote is counted on the local object first; saveInBackground
                            // sends it and calls back on completion.
                            object.increment("likesPlayer1");
                            object.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(ParseException e) {

                                    // On success the selectors are set directly, the new count is
                                    // read back from the object, and the vote goes to
                                    // GamificationFunctions.like.
                                    if (e == null) {
                                        selectorIcon1.setImageResource(R.drawable.player_select_on);
                                        selectorIcon2.setImageResource(R.drawable.player_select_off);
                                        selectorIcon3.setImageResource(R.drawable.player_select_off);
                                        scoreText1.setText("" + object.getNumber("likesPlayer1"));
                                        Toast.makeText(activity, R.string.voto, Toast.LENGTH_SHORT).show();
                                        GamificationFunctions.like(activity);

                                        //FLURRY
                                        FlurryAgent.logEvent("JugadorPartido");

                                    } else {
                                        // A failed save only shows networkFail; the cache already
                                        // holds "11", so later taps get the playerLike toast.
                                        Toast.makeText(activity, R.string.networkFail, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });

                        } else {
                            // Shown when any vote is already recorded for this object, not only
                            // one for player 1.
                            Toast.makeText(activity, R.string.playerLike, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // Same flow as player 1, recording "12" and incrementing likesPlayer2.
                player2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (CManager.getCache(object.getObjectId()).equalsIgnoreCase("0")) {
                            // "12" is what the binding step above reads to highlight player 2 when
                            // the row is drawn again.
                            CManager.setCache(object.getObjectId(), "12");
                            object.increment("likesPlayer2");
                            object.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(ParseException e) {

                                    if (e == null) {
                                        selectorIcon1.setImageResource(R.drawable.player_select_off);
                                        selectorIcon2.setImageResource(R.drawable.player_select_on);
                                        selectorIcon3.setImageResource(R.drawable.player_select_off);
                                        scoreText2.setText("" + object.getNumber("likesPlayer2"));
                                        Toast.makeText(activity, R.string.voto, Toast.LENGTH_SHORT).show();
                                        GamificationFunctions.like(activity);

                                        //FLURRY
                                        FlurryAgent.logEvent("JugadorPartido");

                                    } else {
                                        Toast.makeText(activity, R.string.networkFail, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });

                        } else {
                            Toast.makeText(activity, R.string.playerLike, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // Same flow as player 1, recording "13" and incrementing likesPlayer3.
                player3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (CManager.getCache(object.getObjectId()).equalsIgnoreCase("0")) {
                            // "13" is what the binding step above reads to highlight player 3 when
                            // the row is drawn again.
                            CManager.setCache(object.getObjectId(), "13");
                            object.increment("likesPlayer3");
                            object.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(ParseException e) {

                                    if (e == null) {
                                        selectorIcon1.setImageResource(R.drawable.player_select_off);
                                        selectorIcon2.setImageResource(R.drawable.player_select_off);
                                        selectorIcon3.setImageResource(R.drawable.player_select_on);
                                        scoreText3.setText("" + object.getNumber("likesPlayer3"));
                                        Toast.makeText(activity, R.string.voto, Toast.LENGTH_SHORT).show();
                                        GamificationFunctions.like(activity);

                                        //FLURRY
                                        FlurryAgent.logEvent("JugadorPartido");

                                    } else {
                                        Toast.makeText(activity, R.string.networkFail, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });

                        } else {
                            Toast.makeText(activity, R.string.playerLike, Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            }//TYPE DO NOT EXIST
            else
                Log.i("type", "" + type);
        }

        // The view bound above, or convertView unchanged when the object had no type.
        return convertView;
    }

    /**
     * Appends each object of l to lista in order and then refreshes; a null l throws
     * NullPointerException in the loop, and an empty l only triggers the refresh.
     */
    public void update(ArrayList<ParseObject> l) {

        for(ParseObject obj : l){
            lista.add(obj);
        }

        Log.i(TAG, "newsize_noticias: " + lista.size());
        // Tells the ListView to call getCount and getView again so the appended rows appear.
        notifyDataSetChanged();
    }

    //SHAPE TOP IMAGES
    public Bitmap getRoundedShape(Bitmap scaleBitmapImage) {
        // A null input, as in a failed image load, returns null without drawing.
        if (scaleBitmapImage == null) return null;

        // Returns a new 160x160 ARGB_8888 bitmap, or null for an image that did not load.
        int targetWidth = 160;
        int targetHeight = 160;
        Bitmap targetBitmap = Bitmap.createBitmap(targetWidth, targetHeight,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(targetBitmap);
        Path path = new Path();
        // With 160x160 the circle is centred at (79.5, 79.5) with radius 80, so the clip is the
        // circle inscribed in the square.
        path.addCircle(((float) targetWidth - 1) / 2,
                ((float) targetHeight - 1) / 2,
                (Math.min(((float) targetWidth),
                        ((float) targetHeight)) / 2),
                Path.Direction.CCW);
        // The clip must be set before drawing so only pixels inside the circle are painted.
        canvas.clipPath(path);
        Bitmap sourceBitmap = scaleBitmapImage;
        // The whole source is scaled into the 160x160 target without keeping its aspect ratio; a
        // 320x240 image is halved in width and reduced by two thirds in height.
        canvas.drawBitmap(sourceBitmap,
                new Rect(0, 0, sourceBitmap.getWidth(),
                        sourceBitmap.getHeight()),
                new Rect(0, 0, targetWidth,
                        targetHeight), null);
        return targetBitmap;
    }

    /**
     * Web fallback for the Facebook share. The "image" file's URL, when there is one, is the
     * link. The share is counted only when the result carries a post_id. A missing post_id or
     * a cancel exception is reported as cancelled; any other error as a failed post.
     */
    private void publishFeedDialog(final ParseObject object, final Activity act) {
        // These keys fill the feed dialog; as in the native path, "" + title turns a missing title
        // into "null", and "link" is only added when there is an image.
        Bundle params = new Bundle();
        params.putString("name", "" + object.getString("title"));
        params.putString("caption", CAPTION);
        params.putString("description", DESCRIPTION);
        if (object.getParseFile("image") != null)
            params.putString("link", object.getParseFile("image").getUrl());

        // The dialog is built with the adapter's activity field and the active Facebook session,
        // while the toasts use the act argument.
        WebDialog feedDialog = (
                new WebDialog.FeedDialogBuilder(activity, Session.getActiveSession(), params)).setOnCompleteListener(new WebDialog.OnCompleteListener() {
            public void onComplete(Bundle values, FacebookException error) {
                if (error == null) {
                    final String postId = values.getString("post_id");
                    // Only a returned post_id counts as a posted story and is reported to
                    // GamificationFunctions.shareFacebook.
                    if (postId != null) {
                        Toast.makeText(act, "Posted story, id: " + postId, Toast.LENGTH_SHORT).show();
                        GamificationFunctions.shareFacebook(activity, object.getObjectId());
                    } else {
                        // User clicked the Cancel button
                        Toast.makeText(act.getApplicationContext(), "Publish cancelled", Toast.LENGTH_SHORT).show();
                    }
                } else if (error instanceof FacebookOperationCanceledException) {
                    // User clicked the "x" button
                    Toast.makeText(act.getApplicationContext(), "Publish cancelled", Toast.LENGTH_SHORT).show();
                } else {
                    // Generic, ex: network error
                    Toast.makeText(act.getApplicationContext(), "Error posting story", Toast.LENGTH_SHORT).show();
                }
            }
        }).build();
        // The dialog is shown without waiting; the outcome arrives in the completion listener.
        feedDialog.show();
    }

    /**
     * Opens ActivityLogin for a result with request code 0; the result goes to the hosting
     * activity, and overridePendingTransition right after the start applies the slide animations
     * to that transition.
     */
    private void startMenuActivity() {
        final Intent menuIntent = new Intent(activity, ActivityLogin.class);
        activity.startActivityForResult(menuIntent, 0);
        activity.overridePendingTransition(R.anim.slidein, R.anim.slideout);
    }

    /**
     * One holder class for both row layouts; each instance keeps the views of the layout it was
     * made for and null for every view of the other.
     */
    private static class ViewHolder {

        /**
         * Views of the news layout: labels, the feed image and the like and share buttons.
         */
        public final TextView kindFeed, timeAgoFeed, titleFeed, likeFeed;
        public final ImageView imagePlayVideo, imageLike, imagewhats, imageFace, imageTwitt, imageFeed;

        /**
         * Views of the entertainment layout: labels, the three score texts, and the three player
         * images and selector icons.
         */
        public final TextView kindEntertainment, timeAgoEntertainment, titleEntertainment, scorePlayer1, scorePlayer2, scorePlayer3;
        public final ImageView imagePlayer1, imageSelectorPlayer1, imagePlayer2, imageSelectorPlayer2, imagePlayer3, imageSelectorPlayer3;
        /**
         * holderLike belongs to the news layout, and player1 to player3 are the tappable holders
         * of the entertainment layout.
         */
        public final LinearLayout player1, player2, player3, holderLike;

        private ViewHolder(TextView kindFeed, TextView timeAgoFeed, TextView titleFeed, TextView likeFeed, ImageView imagePlayVideo, ImageView imageFeed,
                           ImageView imageLike, ImageView imagewhats, ImageView imageFace, ImageView imageTwitt, LinearLayout holderLike,
                           TextView kindEntertainment, TextView timeAgoEntertainment, TextView titleEntertainment, ImageView imagePlayer1,
                           ImageView imageSelectorPlayer1, TextView scorePlayer1, ImageView imagePlayer2, ImageView imageSelectorPlayer2, TextView scorePlayer2, ImageView imagePlayer3,
                           ImageView imageSelectorPlayer3, TextView scorePlayer3, LinearLayout player1, LinearLayout player2, LinearLayout player3) {

            this.kindFeed = kindFeed;
            this.timeAgoFeed = timeAgoFeed;
            this.titleFeed = titleFeed;
            this.likeFeed = likeFeed;
            this.imageFeed = imageFeed;
            this.imageLike = imageLike;
            this.imagePlayVideo = imagePlayVideo;
            this.imagewhats = imagewhats;
            this.imageFace = imageFace;
            this.imageTwitt = imageTwitt;
            this.holderLike = holderLike;
            this.kindEntertainment = kindEntertainment;
            this.timeAgoEntertainment = timeAgoEntertainment;
            this.titleEntertainment = titleEntertainment;
            this.imagePlayer1 = imagePlayer1;
            this.imageSelectorPlayer1 = imageSelectorPlayer1;
            this.scorePlayer1 = scorePlayer1;
            this.imagePlayer2 = imagePlayer2;
            this.imageSelectorPlayer2 = imageSelectorPlayer2;
            this.scorePlayer2 = scorePlayer2;
            this.imagePlayer3 = imagePlayer3;
            this.imageSelectorPlayer3 = imageSelectorPlayer3;
            this.scorePlayer3 = scorePlayer3;
            this.player1 = player1;
            this.player2 = player2;
            this.player3 = player3;
        }
    }
}
