/*
 * Binds articles to grid cards for the categories grid and supports filtering them by title. The
 * list from the constructor is kept as fullArticleList, and a shallow copy becomes articleList.
 * getCount and getView read only articleList, and filterList rebuilds it from fullArticleList.
 * Each card shows the category and title and loads an image with Picasso. The card's bookmark
 * toggles the saved state and re-binds the same view, the share button opens a text share chooser,
 * and a tap on the card opens the article's link through MainActivity's web view fragment.
 */
package com.valbetec.wechat.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.valbetec.wechat.Constants;
import com.valbetec.wechat.NewsEditText;
import com.valbetec.wechat.NewsTextView;
import com.valbetec.wechat.R;
import com.valbetec.wechat.RssParser.ArticleModel;
import com.valbetec.wechat.Views.MainActivity;
import com.valbetec.wechat.WordPressAmp;

import java.util.ArrayList;
import java.util.Locale;

public class BlogAdapter extends ArrayAdapter<ArticleModel> {

    /**
     * The three ARTICLE_* keys pick the property that filters compares the query against.
     */
    private final static String TAG = "BlogAdapter";
    private static final String ARTICLE_TITLE = "ARTICLE TITLE";
    private static final String ARTICLE_DESCRIPTION = "ARTICLE DESCRIPTION";
    private static final String ARTICLE_SOURCE = "ARTICLE SOURCE";
    private Context context;
    private LayoutInflater inflater;
    /**
     * Shared field that points to the holder of whichever view was bound last. Click listeners
     * capture news and the view, not this field.
     */
    private Holder holder;
    /**
     * fullArticleList is the constructor's list and is never modified here. articleList holds what
     * is currently shown.
     */
    private ArrayList<ArticleModel> articleList, fullArticleList;

    public class Holder {  // Holds the views of each card
        RelativeLayout itemContainer;
        NewsTextView newsSource, newsTitle, newsDescription;
        ImageView newsImage, bookmarks, shareBtn, sourceLogo;
    }

    public BlogAdapter(Context context, int textViewResourceId, ArrayList<ArticleModel> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        fullArticleList = objects;
        // ArrayList.clone is shallow, so both lists hold the same ArticleModel objects. Clearing
        // articleList during filtering therefore leaves fullArticleList intact.
        articleList = (ArrayList<ArticleModel>) objects.clone();
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return articleList.size();
    }


    @NonNull
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            // A new cell gets its views looked up once and stored as the tag, so recycled cells
            // skip findViewById.
            holder = new Holder();
            convertView = inflater.inflate(R.layout.categories_item_gridview, parent, false);  //inflate our layout template with holder

            holder.newsSource = (NewsTextView) convertView.findViewById(R.id.source_name);
            holder.newsTitle = (NewsTextView) convertView.findViewById(R.id.news_title);
            holder.newsImage = (ImageView) convertView.findViewById(R.id.article_image);
            holder.sourceLogo = (ImageView) convertView.findViewById(R.id.source_logo);
            holder.bookmarks = (ImageView) convertView.findViewById(R.id.bookmarks);
            holder.shareBtn = (ImageView) convertView.findViewById(R.id.share_btn);
            holder.itemContainer = (RelativeLayout) convertView.findViewById(R.id.item_articles);
            convertView.setTag(holder);

        } else if (convertView.getTag() != null) {
            holder = (Holder) convertView.getTag();
        }

        // Position indexes the filtered articleList, not the full list.
        final ArticleModel news = articleList.get(position);

        if (news != null) {
            // Uses the second category when there is one, otherwise the first, or none when the
            // list is empty.
            String cat = news.getCategories().isEmpty() ? "" : news.getCategories().get(0);

            if(news.getCategories().size() > 1) {
                cat = news.getCategories().get(1);
            }

            holder.newsSource.setText(cat);
            holder.newsTitle.setText(news.getTitle());

            // A saved article shows the unmark icon and an unsaved one shows the bookmark
            // selector.
            if(news.getSaved()) {
                holder.bookmarks.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.unmark_icon));
            } else {
                holder.bookmarks.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.bookmarks_selector));
            }

            // Check saved status
            if(news.getSaved()) {
                holder.bookmarks.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.unmark_icon));
            } else {
                holder.bookmarks.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.bookmarks_selector));
            }

            // Set article image
            if (news.getImage() != null && !news.getImage().isEmpty() && !news.getImage().equals("null") && !news.getImage().equals("")) {
                Picasso.with(context).load(news.getImage()).fit().centerCrop().into(holder.newsImage);
            } else {
                // A recycled cell must not keep, or still receive, the previous article's image.
                Picasso.with(context).cancelRequest(holder.newsImage);
                holder.newsImage.setImageDrawable(null);
            }

            // Toggle the saved state of the article on bookmark click
            final View finalConvertView = convertView;
            holder.bookmarks.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!news.getSaved()) {
                        news.setSaved(true);
                        news.Save(context, true);
                        Toast.makeText(context, "Saved!", Toast.LENGTH_SHORT).show();
                    } else {
                        news.setSaved(false);
                        news.Save(context, false);
                        Toast.makeText(context, "Removed!", Toast.LENGTH_SHORT).show();
                    }
                    // Binding the same position into the same view again redraws the bookmark icon
                    // for the new saved state.
                    getView(position, finalConvertView, parent);
                }
            });

            holder.shareBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(context, "SHARE", Toast.LENGTH_SHORT).show();
                    // Casts the adapter's context to Activity, so the adapter must be created with
                    // an Activity context or sharing throws ClassCastException.
                    ShareCompat.IntentBuilder.from((Activity) getContext())
                            .setText(news.getLink())
                            .setType("text/plain")
                            .setChooserTitle("WordPressAmp")
                            .startChooser();
                }
            });

            holder.itemContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Only a MainActivity context opens the article. The link and title go into
                    // the bundle, the article is stored in WordPressAmp.selectedArticle, the
                    // search text is cleared, onClose is called, and then the web view fragment
                    // replaces the current one.
                    if(context instanceof MainActivity){
                        Bundle bundle = new Bundle();
                        bundle.putString(Constants.URL_TO_SOURCE, news.getLink());
                        bundle.putString(Constants.FRAGMENT_TITLE, context.getString(R.string.webview_fragment_title));
                        WordPressAmp.selectedArticle = news;

                        ((NewsEditText) ((MainActivity) context).findViewById(R.id.searchview_edit_text)).setText("");
                        ((MainActivity) context).onClose();
                        ((MainActivity) context).replaceFragment(Constants.WEBVIEW_FRAGMENT, bundle);
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * Lowercases the query with the default locale and rebuilds articleList. Example: "Java"
     * becomes "java" and matches a title "Learning JAVA". An empty query shows every article
     * again.
     */
    public void filterList(String query) {
        query = query.toLowerCase(Locale.getDefault());
        articleList.clear();

        if (query.length() == 0) {
            articleList.addAll(fullArticleList);
        } else {
            filters(ARTICLE_TITLE, query);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends matches to articleList without clearing it, so the caller must clear it first, as
     * filterList does. An unknown key adds nothing. The source case compares the raw author,
     * without lowercasing it.
     */
    public void filters(String propertyType, String query) {

        for (ArticleModel article : fullArticleList) {
            switch (propertyType) {
                case ARTICLE_TITLE:
                    if(article.getTitle().toLowerCase(Locale.getDefault()).contains(query)) {
                        articleList.add(article);
                    }
                    break;
                case ARTICLE_DESCRIPTION:
                    if(article.getDescription().toLowerCase(Locale.getDefault()).contains(query)) {
                        articleList.add(article);
                    }
                    break;
                case ARTICLE_SOURCE:
                    if(article.getAuthor().contains(query)) {
                        articleList.add(article);
                    }
                    break;
            }
        }
    }
}
