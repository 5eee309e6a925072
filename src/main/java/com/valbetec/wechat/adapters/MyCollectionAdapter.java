/*
 * Shows saved articles in either a grid or a list, and lets the user delete, share or open each
 * one and filter them by title. Two lists hold the state: listOfNews is the list the rows are
 * drawn from, and it is the very list object the caller passed in. fullListOfNews is a private
 * copy that filtering rebuilds from. Deleting an article removes it from both lists, so a later
 * filter cannot bring it back, and the fragment is told once no rows remain. getCount reads
 * listOfNews, so every filter or removal changes the row count after notifyDataSetChanged.
 */
package com.valbetec.wechat.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ShareCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.valbetec.wechat.Constants;
import com.valbetec.wechat.NewsTextView;
import com.valbetec.wechat.R;
import com.valbetec.wechat.RssParser.ArticleModel;
import com.valbetec.wechat.Views.MainActivity;
import com.valbetec.wechat.Views.MyCollectionFragment;
import com.valbetec.wechat.WordPressAmp;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * This is a custom adapter created specifically for the
 * fragment called {@link MyCollectionFragment}.
 * <p>
 * When the last article is removed, the fragment is notified
 * so it can update its visibility.
 */
public class MyCollectionAdapter extends ArrayAdapter<ArticleModel> {

    /**
     * Rows are drawn from this list. It is the caller's list itself, so clearing or removing items
     * here changes that list too.
     */
    private List<ArticleModel> listOfNews;
    /**
     * Snapshot of the articles present at construction, less those removed since. filterList
     * rebuilds the visible list from it.
     */
    private ArrayList<ArticleModel> fullListOfNews;
    /**
     * Holds the row most recently bound; getView reassigns it on every call before using it.
     */
    private Holder holder;
    private MyCollectionFragment fragment;
    private Context context;
    /**
     * One Bundle is reused for every item click; each click overwrites its two keys before the
     * bundle is passed on.
     */
    private Bundle bundle = new Bundle();
    private LayoutInflater inflater;

    /**
     * Public constructor
     */
    public MyCollectionAdapter(Context context, int textViewResourceId, List<ArticleModel> news, MyCollectionFragment fragment) {
        super(context, textViewResourceId, news);
        this.fragment = fragment;
        this.context = context;
        this.listOfNews = news;
        this.fullListOfNews = new ArrayList<>();
        this.fullListOfNews.addAll(news);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when there is no recycled view, and the layout depends on
        // whether the parent is a GridView. Only the list layout has a description view, so
        // holder.newsDescription stays null for grid rows.
        if (convertView == null) {
            holder = new Holder();
            if (parent instanceof GridView) {
                convertView = inflater.inflate(R.layout.categories_item_gridview, parent, false);
                context.getResources().getDisplayMetrics();
            } else {
                convertView = inflater.inflate(R.layout.categories_item_listview, null, false);
                holder.newsDescription = (NewsTextView) convertView.findViewById(R.id.news_description);
            }
            holder.newsSource = (NewsTextView) convertView.findViewById(R.id.source_name);
            holder.newsTitle = (NewsTextView) convertView.findViewById(R.id.news_title);

            holder.newsImage = (ImageView) convertView.findViewById(R.id.article_image);
            holder.sourceLogo = (ImageView) convertView.findViewById(R.id.source_logo);
            holder.deleteArticle = (ImageView) convertView.findViewById(R.id.bookmarks);
            holder.shareBtn = (ImageView) convertView.findViewById(R.id.share_btn);
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.item_articles);
            // Caching the holder in the view's tag lets a recycled row skip the findViewById
            // lookups.
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        final ArticleModel news = listOfNews.get(position);
        if (news != null) {
            holder.newsTitle.setText(news.getTitle());
            holder.newsSource.setText(news.getAuthor());
            holder.deleteArticle.setImageResource(R.drawable.trash_icon);
            // ListView rows show the description and the image as loaded. Any other parent, such
            // as a GridView, gets only the title, the source and a fitted, center-cropped image.
            if (parent instanceof ListView) {
                // A description that is null, empty or the literal text "null" counts as missing:
                // the placeholder string is shown and the article is flagged, and that flag then
                // picks the italic font over the regular one.
                if (news.getDescription() != null && !news.getDescription().equals("null") && !news.getDescription().isEmpty()) {
                    holder.newsDescription.setText(news.getDescription());
                } else {
                    holder.newsDescription.setText(R.string.article_no_description);
                    news.setNoDescription(true);
                }
                if (news.isNoDescription()) {
                    holder.newsDescription.setTypeface(Typeface.createFromAsset(context.getAssets(), "roboto/Roboto-Italic.ttf"));
                } else {
                    holder.newsDescription.setTypeface(Typeface.createFromAsset(context.getAssets(), "roboto/Roboto-Regular.ttf"));
                }
                // An image value of "null" takes the else branch just like a null or empty one.
                if (news.getImage() != null && !news.getImage().isEmpty() && !news.getImage().equals("null") && !news.getImage().equals("")) {
                    Picasso.with(context).load(news.getImage()).into(holder.newsImage);
                } else {
                    // A recycled row must not keep, or still receive, the previous article's image.
                    Picasso.with(context).cancelRequest(holder.newsImage);
                    holder.newsImage.setImageDrawable(null);
                }
            } else {
                if (news.getImage() != null && !news.getImage().isEmpty() && !news.getImage().equals("null") && !news.getImage().equals("")) {
                    holder.newsTitle.setEllipsize(TextUtils.TruncateAt.END);
                    Picasso.with(context).load(news.getImage()).fit().centerCrop().into(holder.newsImage);

                } else {
                    holder.newsTitle.setEllipsize(TextUtils.TruncateAt.END);
                    Picasso.with(context).cancelRequest(holder.newsImage);
                    holder.newsImage.setImageDrawable(null);
                }
            }
            // Listeners are set again on every bind because a recycled row would otherwise act on
            // the article it showed before.
            holder.deleteArticle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row is removed by the position captured at bind time, and from the full
                    // list by identity. The article is then marked unsaved and stored with that
                    // state before the list is redrawn.
                    listOfNews.remove(position);
                    fullListOfNews.remove(news);
                    news.setSaved(false);
                    news.Save(context, false);
                    notifyDataSetChanged();
                    // Only when the last row is gone is the fragment asked to update its
                    // visibility.
                    if (listOfNews.size() == 0) {
                        fragment.setVisibility();
                    }
                    Toast.makeText(context, "Removed!", Toast.LENGTH_SHORT).show();
                }
            });


            holder.shareBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(context, "SHARE", Toast.LENGTH_SHORT).show();
                    // The cast needs the adapter's context to be an Activity; the chooser shares
                    // the article link as plain text.
                    ShareCompat.IntentBuilder
                            .from((Activity) getContext())
                            .setText(news.getLink())
                            .setType("text/plain")
                            .setChooserTitle("WordPressAmp")
                            .startChooser();
                }
            });
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opening an article works only from MainActivity. The selected article goes
                    // into a static field before the fragment is replaced, and the bundle carries
                    // the link and the title.
                    if (context instanceof MainActivity) {
                        bundle.putString(Constants.URL_TO_SOURCE, news.getLink());
                        bundle.putString(Constants.FRAGMENT_TITLE, context.getResources().getString(R.string.webview_fragment_title));
                        WordPressAmp.selectedArticle = news;
                        ((MainActivity) context).replaceFragment(Constants.WEBVIEW_FRAGMENT, bundle);
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * This method filters the list by article title.
     *
     * @param value text to search for; an empty value restores the full list
     */
    public void filterList(String value) {
        // The query is lowercased once with the default locale, and titles are lowercased the same
        // way, so matching ignores case. For example, "WiFi" becomes "wifi" and matches the title
        // "Home WiFi tips".
        value = value.toLowerCase(Locale.getDefault());
        listOfNews.clear();
        // Clearing first and then refilling from fullListOfNews means each call starts over rather
        // than narrowing the previous result. An empty query restores every article not yet
        // deleted.
        if (value.length() == 0) {
            listOfNews.addAll(fullListOfNews);
        } else {
            filters("ARTICLE TITLE", value);
        }
        notifyDataSetChanged();
    }

    /**
     * Adds the articles matching the given value in the chosen field.
     *
     * @param filters the field to search in
     * @param value   text to search for
     */
    public void filters(String filters, String value) {
        // Matches are appended in fullListOfNews order. A field name that matches no case adds
        // nothing, which leaves the list empty after filterList has cleared it.
        for (ArticleModel news : fullListOfNews) {
            switch (filters) {
                case "ARTICLE TITLE":
                    if (news.getTitle().toLowerCase(Locale.getDefault()).contains(value)) {
                        listOfNews.add(news);
                    }
                    break;
                case "ARTICLE DESCRIPTION":
                    if (news.getDescription().toLowerCase(Locale.getDefault()).contains(value)) {
                        listOfNews.add(news);
                    }
                    break;
                case "ARTICLE SOURCE":
                    // The link is not lowercased, so this match is case-sensitive against value as
                    // given.
                    if (news.getLink().contains(value)) {
                        listOfNews.add(news);
                    }
                    break;
            }
        }
    }

    @Override
    public int getCount() {
        // Counting listOfNews rather than the adapter's own storage keeps the row count in step
        // with filtering and deletion.
        return listOfNews.size();
    }

    /**
     * This class is for recycling the layout's content.
     */
    public class Holder {
        NewsTextView newsTitle;
        NewsTextView newsDescription;
        NewsTextView newsSource;
        ImageView newsImage;
        ImageView sourceLogo;
        ImageView deleteArticle;
        ImageView shareBtn;
        RelativeLayout itemLayout;
    }
}
