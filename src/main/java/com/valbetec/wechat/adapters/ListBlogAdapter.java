/*
 * Binds articles to list rows with a text-heavy layout. The list from the constructor is used
 * directly for count, items and rows, with no filtering. Each row puts the category in the title
 * label, the article title in the description label and "By" plus the author in the source label.
 * It also loads an optional thumbnail, picks the font by whether a description exists, and toggles
 * the bookmark on tap.
 */
package com.valbetec.wechat.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.valbetec.wechat.R;
import com.valbetec.wechat.RssParser.ArticleModel;

import java.util.ArrayList;

public class ListBlogAdapter extends ArrayAdapter<ArticleModel> {

    /**
     * holder is a shared field that is overwritten each time a row is bound.
     */
    private final static String TAG = "ListBlogAdapter";
    private Context context;
    private LayoutInflater inflater;
    private Holder holder;
    private ArrayList<ArticleModel> articleList;

    public ListBlogAdapter(Context context, int textViewResourceId, ArrayList<ArticleModel> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        // The same list object is passed to super, so ArrayAdapter and these overrides read the
        // same list.
        articleList = objects;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return articleList.size();
    }

    @Nullable
    @Override
    public ArticleModel getItem(int position) {
        return articleList.get(position);
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            holder = new Holder();
            // A new row gets its five views looked up once and stored as the tag for reuse.
            convertView = inflater.inflate(R.layout.categories_item_listview, parent, false);  //inflate our layout template with holder

            holder.newsTitle = (TextView) convertView.findViewById(R.id.lblTitle);
            holder.newsDescription = (TextView) convertView.findViewById(R.id.lblHeading);
            holder.newsSource = (TextView) convertView.findViewById(R.id.lblPostedBy);
            holder.newsImage = (ImageView) convertView.findViewById(R.id.imgMain);
            holder.bookmarks = (ImageView) convertView.findViewById(R.id.imgBookmark);

            convertView.setTag(holder);

        } else if (convertView.getTag() != null) {
            holder = (Holder) convertView.getTag();
        }

        final ArticleModel news = articleList.get(position);

        if (news != null) {

            // Uses the second category when there is one, otherwise the first. It goes into the
            // title label, while the author goes into the source label. No category shows none.
            String cat = news.getCategories().isEmpty() ? "" : news.getCategories().get(0);

            if(news.getCategories().size() > 1) {
                cat = news.getCategories().get(1);
            }

            // String concatenation turns a null author into "By null".
            holder.newsSource.setText("By " + news.getAuthor());
            holder.newsTitle.setText(cat);

            // Unlike the grid, an unsaved article here shows the white bookmark icon.
            if(news.getSaved()) {
                holder.bookmarks.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.unmark_icon));
            } else {
                holder.bookmarks.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.bookmark_white));
            }

            // Blank or literal "null" titles fall back to the article_no_description string.
            if (news.getTitle() != null && !news.getTitle().isEmpty() && !news.getTitle().equals("null")) {
                holder.newsDescription.setText(news.getTitle());
            } else {
                holder.newsDescription.setText(context.getResources().getString(R.string.article_no_description));
            }

            // Load thumbnail
            if (news.getImage() != null && !news.getImage().isEmpty() && !news.getImage().equals("null") && !news.getImage().equals("")) {
                // No fit() here, so Picasso does not resize the thumbnail to the view's bounds as
                // the grid adapter does.
                Picasso.with(context).load(news.getImage()).into(holder.newsImage);
             } else {
                // A recycled row must not keep, or still receive, the previous article's image.
                Picasso.with(context).cancelRequest(holder.newsImage);
                holder.newsImage.setImageDrawable(null);
            }

            // Italic text when the article has no description
            if (news.getDescription() == null) {
                // The font is created from assets on every bind, so assets/roboto must contain
                // both Roboto-Italic.ttf and Roboto-Regular.ttf.
                holder.newsDescription.setTypeface(Typeface.createFromAsset(context.getAssets(), "roboto/Roboto-Italic.ttf"));
            } else {
                holder.newsDescription.setTypeface(Typeface.createFromAsset(context.getAssets(), "roboto/Roboto-Regular.ttf"));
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
                    // Binding the same row again shows the bookmark icon for the new saved state.
                    getView(position, finalConvertView, parent);
                }
            });
        }
        return convertView;
    }

    /**
     * Holds the five views of a row.
     */
    public class Holder {
        TextView newsSource, newsTitle, newsDescription;
        ImageView newsImage, bookmarks;
    }
}
