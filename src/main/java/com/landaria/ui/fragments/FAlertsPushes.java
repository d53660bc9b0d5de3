/*
 * Lists the push notifications stored in a local Realm database as a paged RecyclerView, showing
 * pushes that belong to no user or to the logged-in user, newest first. init opens the Realm, sets
 * up the adapter and loads the first page. callPushList appends each page to mItems, which the
 * adapter reads directly. A scroll listener asks for the next page at the list's end, and any
 * Realm change reloads from the first page. A long tap shows a clear-all overlay through the
 * parent communicator; confirming it empties the list and deletes every stored push.
 */
package com.landaria.ui.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.landaria.R;
import com.landaria.callbacks.ListItemClickCallback;
import com.landaria.callbacks.ListItemLongTapCallback;
import com.landaria.loginregister.HUser;
import com.landaria.push.HPush;
import com.landaria.ui.activities.APushDetails;
import com.landaria.ui.activities.base.APushDetailsBase;
import com.landaria.ui.fragments.bases.FAlertsBase;
import com.landaria.ui.fragments.interfaces.IAlertsTabChildrenCommunicator;
import com.landaria.utils.UString;
import com.landaria.utils.UUrl;
import com.landaria.ws.entities.notifications.ENotificationItem;
import com.landaria.ws.entities.notifications.RNotifications;
import com.squareup.picasso.Picasso;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmConfiguration;
import io.realm.RealmList;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.exceptions.RealmException;
import io.realm.exceptions.RealmMigrationNeededException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FAlertsPushes extends FAlertsBase
{
	/*
	** Variables **
	 */
	private static final String TAG = UString.makeTag(FAlertsPushes.class);

	/**
	 * Realm field names used by the query in callPushList; they must match the fields of
	 * ENotificationItem.
	 */
	private static final String USER_ID_FIELD = "userId";
	private static final String TIME_STAMP_RECEIVED_FIELD = "timeStampReceived";

	/**
	 * Page size: each callPushList call copies at most 49 results, from offset up to offset + 48.
	 */
	private final int MAX_LIMIT_PUSH_LIST = 49;
	/**
	 * View types returned by getItemViewType; a push with a large icon uses the rich layout with
	 * an image.
	 */
	private final int TYPE_SIMPLE = 0;
	private final int TYPE_RICH = 1;

	private View overlay;
	private RecyclerView list_view;
	private AdapterPushes mAdapter;
	private LinearLayoutManager mLayoutManager;
	private IAlertsTabChildrenCommunicator mParentCommunicator;
	private HPush mPushHelper;
	private ArrayList<ENotificationItem> mItems;
	/**
	 * Static, so the Realm is shared by every instance of this fragment; init closes the one left
	 * by an earlier view before opening its own.
	 */
	public static Realm mRealm;
	private SwipeRefreshLayout pull_to_refresh;

	private int mVisibleItemCount;
	private int mTotalItemCount;
	private int mPastVisibleItems;
	/**
	 * Gates the scroll listener so that one list end loads only one page; it is cleared when a
	 * page is requested and set again after callPushList adds the page.
	 */
	private boolean mRunScrollListenerForListEnding = true;
	private boolean mMorePagesExist = true;

	/*
	** Constructors **
	 */

	public FAlertsPushes()
	{

	}

	/**
	 * When Android recreates the fragment through the empty constructor, mParentCommunicator stays
	 * null, so opening URLs and showing the overlay do nothing.
	 */
	@SuppressLint("ValidFragment")
	public FAlertsPushes(IAlertsTabChildrenCommunicator listener)
	{
		super();

		mParentCommunicator = listener;
	}

	/*
	** Methods **
	 */
	@Nullable @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.frag_alerts_pushes, container, false);

		init(v);

		return v;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		mAdapter = null;

		// Removing the listeners before closing stops refreshPushList from running against a
		// closed Realm.
		if (mRealm != null)
		{
			mRealm.removeAllChangeListeners();
			mRealm.close();
			mRealm = null;
		}
	}

	@Override
	public boolean onBackPress()
	{
		boolean isHandled = false;

		// While the clear-all overlay is visible, back only dismisses it and reports the event as
		// handled.
		if (overlay != null && overlay.getVisibility() == View.VISIBLE)
		{
			mOverlayClick.onClick(overlay);
			isHandled = true;
		}
		else
		{
			isHandled = super.onBackPress();
		}

		return isHandled;
	}

	public void cancelClearAll()
	{
		mOverlayClick.onClick(overlay);
	}

	public void updateListOnLoginStateChanged(boolean isLoggedIn)
	{
		// Only rebinds rows from the current mItems; the user filter in callPushList is applied
		// again only on the next query.
		if (mAdapter != null)
		{
			mAdapter.notifyDataSetChanged();
		}
	}

	private void init(View v)
	{
		list_view = (RecyclerView) v.findViewById(R.id.alerts_pushes_list);
		overlay = v.findViewById(R.id.alerts_pushes_overlay);
		pull_to_refresh = (SwipeRefreshLayout) v.findViewById(R.id
				.alerts_push_pulltorefresh_container);


		overlay.setOnClickListener(mOverlayClick);

		// Pull-to-refresh is off; the list refreshes itself through the Realm change listener
		// instead.
		pull_to_refresh.setEnabled(false);

		RealmConfiguration realmConfig = new RealmConfiguration.Builder(getActivity().getApplicationContext()).build();

		// A view made again without onDestroy lets go of the last view's Realm and its listener.
		if (mRealm != null)
		{
			mRealm.removeAllChangeListeners();
			mRealm.close();
		}

		try
		{
			// If the schema needs migration, the whole local database is deleted and reopened
			// empty, so all stored pushes are lost.
			mRealm = Realm.getInstance(realmConfig);
		}
		catch (RealmMigrationNeededException e)
		{
			// Schema changed: drop the local database and open a fresh one
			try
			{
				Realm.deleteRealm(realmConfig);
				mRealm = Realm.getInstance(realmConfig);
			}
			catch (Exception ex)
			{
				Log.e(TAG, "Realm Exception: " + ex.getMessage());
			}
		}

		// Any write to this Realm, such as a newly stored push, clears the list and reloads only
		// the first page, so pages fetched by scrolling are dropped.
		mRealm.addChangeListener(new RealmChangeListener<Realm>()
		{
			@Override
			public void onChange(Realm element)
			{
				refreshPushList();
			}
		});

		mAdapter = new AdapterPushes(getActivity(), mListItemClickCallback,
				mListItemLongTapCallback);
		mLayoutManager = new LinearLayoutManager(getActivity());
		list_view.setLayoutManager(mLayoutManager);
		list_view.addItemDecoration(new DividerItemDecoration(getActivity(), R.drawable.horizontal_divider_list_view));
		list_view.setAdapter(mAdapter);

		list_view.addOnScrollListener(mRecyclerViewScrollListener);


		// Load initial push list
		callPushList(MAX_LIMIT_PUSH_LIST, 0);
	}

	/**
	 * Draws the divider drawable under each visible child, spanning the RecyclerView's width minus
	 * its left and right padding.
	 */
	public class DividerItemDecoration extends RecyclerView.ItemDecoration
	{

		private Drawable mDivider;

		private final int[] ATTRS = new int[]{
				android.R.attr.listDivider
		};

		/**
		 * Reads the theme's android:listDivider drawable; this fragment uses the resource-id
		 * constructor instead.
		 */
		public DividerItemDecoration(Context context)
		{
			final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
			mDivider = styledAttributes.getDrawable(0);
			styledAttributes.recycle();
		}

		public DividerItemDecoration(Context context, int resId)
		{
			mDivider = ContextCompat.getDrawable(context, resId);
		}

		@Override
		public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state)
		{
			int left = parent.getPaddingLeft();
			int right = parent.getWidth() - parent.getPaddingRight();

			int childCount = parent.getChildCount();
			for (int i = 0; i < childCount; i++)
			{
				View child = parent.getChildAt(i);

				RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

				// The divider starts below the child's bottom margin and is as tall as the
				// drawable's intrinsic height.
				int top = child.getBottom() + params.bottomMargin;
				int bottom = top + mDivider.getIntrinsicHeight();

				mDivider.setBounds(left, top, right, bottom);
				mDivider.draw(c);
			}
		}
	}

	private void clearAllPushes()
	{
		// With no items there is nothing to clear, so the database is left as is.
		boolean isItemExists = mItems != null && mItems.size() > 0;
		ENotificationItem deletedItem = isItemExists ? mItems.get(0) : null;

		if (deletedItem != null)
		{
			// Setting mItems to null also makes refreshPushList skip the reload that the
			// deletion's change notification triggers, so the list stays empty.
			mItems = null;

			if (mAdapter != null)
			{
				mAdapter.notifyDataSetChanged();
			}

			removeClearedItemsFromDb();
		}
	}


	//==============
	//Start Methods
	//==============
	private void openPushDetails(ENotificationItem push)
	{
		if (push != null)
		{
			Intent i = new Intent(getActivity(), APushDetails.class);
			// CLEAR_TOP with SINGLE_TOP reuses a details screen already on top of the stack
			// instead of stacking a new one.
			i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP );
			i.putExtra(APushDetailsBase.BUNDLE_TITLE_STR, push.getTitle());
			i.putExtra(APushDetailsBase.BUNDLE_IMAGE_URL_STR, push.getLargeIcon());
			i.putExtra(APushDetailsBase.BUNDLE_DESCRIPTION_STR, push.getDescription());
			// The details screen reads the date as text, formatted as in the list.
			i.putExtra(APushDetailsBase.BUNDLE_DATE, new SimpleDateFormat("dd-MM-yyyy HH:mm").format(new Date(push.getTimeStampReceived() * 1000L)));

			startActivity(i);
		}
	}

	private void openWebViewForPushUrl(ENotificationItem push)
	{
		if (push != null && mParentCommunicator != null)
		{
			// The parent tab container opens the URL; this fragment does not show it.
			mParentCommunicator.openUrlFromPush(push.getUrl());
		}
	}

	public void refreshPushList()
	{
		// Does nothing before the first load or after a clear-all, when mItems is null.
		if (mRealm != null && mItems != null)
		{
			mItems.clear();
			callPushList(MAX_LIMIT_PUSH_LIST, 0);
		}
	}

	private void callPushList(int limit, int offset)
	{
		RNotifications notifications = new RNotifications();

		RealmResults<ENotificationItem> resultsNotification = null;

		try
		{
			// Matches pushes with no userId, or with the current user's id, sorted newest first.
			resultsNotification = mRealm.where(ENotificationItem.class)
					.isNull(USER_ID_FIELD)
					.or()
					.equalTo(USER_ID_FIELD, HUser.instance().getMlPluginUserId())
					.findAllSorted(TIME_STAMP_RECEIVED_FIELD, Sort.DESCENDING);
		}
		catch (RealmException e)
		{
			Log.e(TAG, "Realm Exception: " + e.getMessage());
		}

		RealmList<ENotificationItem> items = new RealmList<>();

		int start = -1;
		int end = -1;

		// Clamp the requested page [offset, offset + limit - 1] to the available results
		start = offset;
		if (start >= resultsNotification.size())
		{
			start = -1;
		}
		else
		{
			start = offset;
		}

		if (start == -1)
		{
			end = -1;
		}
		else
		{
			// The last index of the page is offset + limit - 1, cut back to the last result when
			// fewer remain.
			if ((offset + limit) - 1 >= resultsNotification.size())
			{
				end = resultsNotification.size() - 1;
			}
			else
			{
				end = (offset + limit) - 1;
			}
		}

		if ((start != -1) && (end != -1))
		{
			for (int i = start; i <= end; i++)
			{
				items.add(resultsNotification.get(i));
			}
		}

		// Set local object
		notifications.setNotifications(items);

		if (mItems == null)
		{
			mItems = new ArrayList<>();
		}

		// Pages are appended, so the caller must clear mItems first when reloading from offset 0,
		// as refreshPushList does.
		mItems.addAll(items);

		// Re-arms the scroll listener so the next list end can request another page.
		if (mMorePagesExist)
		{
			mRunScrollListenerForListEnding = true;
		}

		if (mAdapter != null)
		{
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Deletes every stored push, for all users and not only the listed ones; committing the
	 * transaction fires the Realm change listener.
	 */
	public synchronized void removeClearedItemsFromDb()
	{
		mRealm.beginTransaction();

		RealmResults<ENotificationItem> alreadyClearedItems =
				mRealm.where(ENotificationItem.class).findAll();

		alreadyClearedItems.deleteAllFromRealm();

		mRealm.commitTransaction();
	}
	//==============
	//End Methods
	//==============


	//====================
	//Start Adapters
	//====================
	private class AdapterPushes extends RecyclerView.Adapter<AdapterPushes.PushViewHolder>
	{
		private LayoutInflater mInflater;

		private ListItemClickCallback.OnListItemClickListener<ENotificationItem>
				mListItemClickCallback;
		private ListItemLongTapCallback.OnListItemLongTapListener<ENotificationItem>
				mListItemLongTapCallback;

		public AdapterPushes(Context ctx, ListItemClickCallback.OnListItemClickListener<ENotificationItem>
				clickListener, ListItemLongTapCallback.OnListItemLongTapListener<ENotificationItem>
				longTapListener)
		{
			mInflater = LayoutInflater.from(ctx);
			mListItemClickCallback = clickListener;
			mListItemLongTapCallback = longTapListener;
		}

		@Override
		public int getItemCount()
		{
			// The adapter has no copy of its own; it reads the fragment's mItems, so mItems
			// changes must be followed by notifyDataSetChanged.
			return mItems != null ? mItems.size() : 0;
		}

		@Override
		public int getItemViewType(int position)
		{
			ENotificationItem push = mItems.get(position);

			// The view type depends only on whether a large icon URL exists, which is the same
			// test onBindViewHolder uses before loading the image.
			return UString.stringExists(push.getLargeIcon()) ? TYPE_RICH : TYPE_SIMPLE;
		}

		@Override
		public PushViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
		{
			View v = null;
			PushViewHolder vh;

			if (viewType == TYPE_RICH)
			{
				v = mInflater.inflate(R.layout.list_item_rich_push, viewGroup, false);
				vh = new PushViewHolderRich(v);
			}
			else
			{
				v = mInflater.inflate(R.layout.list_item_simple_push, viewGroup, false);
				vh = new PushViewHolder(v);
			}

			return vh;
		}

		@Override
		public void onBindViewHolder(PushViewHolder holder, int position)
		{
			// Every optional field is shown or hidden on each bind, because recycled holders still
			// carry the previous row's state.
			ENotificationItem push = mItems.get(position);

			// Set Title
			if (UString.stringExists(push.getTitle()))
			{
				holder.title.setText(push.getTitle());
				holder.title.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.title.setVisibility(View.GONE);
			}

			// Set Host
			if (push.hasUrl())
			{
				// Only the domain of the URL is shown, not the full address.
				holder.host.setText(UUrl.getDomain(push.getUrl()));
				holder.host.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.host.setVisibility(View.GONE);
			}

			SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
			// Formats the push's receive time in seconds with the device's default time zone.
			Date dateTimeReceivedNotification = new Date(push.getTimeStampReceived() * 1000L);
			holder.date.setText(dateFormat.format(dateTimeReceivedNotification));

			// Set Description
			if (UString.stringExists(push.getDescription()))
			{
				holder.description.setText(push.getDescription());
				holder.description.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.description.setVisibility(View.GONE);
			}

			if (holder instanceof PushViewHolderRich)
			{
				Context ctx = getActivity();

				if (ctx != null)
				{
					// Cancels any image load still pending for a recycled holder, so an older
					// image cannot land on this row.
					Picasso.with(ctx).cancelRequest(((PushViewHolderRich) holder).large_image);
					if (UString.stringExists(push.getLargeIcon()))
					{
						Picasso.with(ctx).load(push.getLargeIcon()).into(((PushViewHolderRich)
								holder).large_image);
					}
					else
					{
						((PushViewHolderRich)holder).large_image.setImageResource(0);
					}
				}
			}

			if (mListItemClickCallback != null)
			{
				// Every row opens: its URL, or the push's details when it has none.
				holder.content_view.setOnClickListener(new ListItemClickCallback<ENotificationItem>
						(mListItemClickCallback, push, position));
			}

			if (mListItemLongTapCallback != null)
			{
				// A long tap on any row opens the clear-all overlay; the tapped item itself is not
				// used.
				holder.content_view.setOnLongClickListener(new ListItemLongTapCallback<ENotificationItem>
						(mListItemLongTapCallback, push, position));
			}
		}

		//=========
		//Start ViewHolders
		//=========
		public class PushViewHolder extends RecyclerView.ViewHolder
		{
			public TextView title;
			public TextView host;
			public TextView description;
			public TextView date;
			public View content_view;


			public PushViewHolder(View itemView)
			{
				super(itemView);

				// The whole row is the click target.
				this.content_view = itemView;

				this.title = (TextView) itemView.findViewById(R.id.list_item_push_title);
				this.host = (TextView) itemView.findViewById(R.id.list_item_push_host);
				this.description = (TextView) itemView.findViewById(R.id.list_item_push_description);
				this.date = (TextView) itemView.findViewById(R.id.list_item_push_date);

			}
		}

		public class PushViewHolderRich extends PushViewHolder
		{
			public ImageView large_image;

			public PushViewHolderRich(View v)
			{
				super(v);
				this.large_image = (ImageView) v.findViewById(R.id.list_item_push_image);
			}
		}
		//=========
		//End ViewHolders
		//=========
	}

	//====================
	//End Adapters
	//====================
	/*
	** Event Handlers **
	 */
	// When a List Item Clicked
	private ListItemClickCallback.OnListItemClickListener<ENotificationItem> mListItemClickCallback = new
			ListItemClickCallback.OnListItemClickListener<ENotificationItem>()
			{
				@Override
				public boolean onListItemClicked(View view, ENotificationItem item, int position)
				{
					// Pushes with a URL go to the parent's URL opener; the rest open the details
					// activity.
					if (item != null)
					{
						if (item.hasUrl())
						{
							openWebViewForPushUrl(item);
						}
						else
						{
							openPushDetails(item);
						}
					}

					// Both callbacks return false and do not report the event as consumed.
					return false;
				}
			};

	private ListItemLongTapCallback.OnListItemLongTapListener<ENotificationItem>
			mListItemLongTapCallback = new ListItemLongTapCallback.OnListItemLongTapListener<ENotificationItem>()
	{
		@Override
		public boolean onListItemLongTapped(View view, ENotificationItem item, int position)
		{

			if (mParentCommunicator != null)
			{
				// The fragment's own overlay is shown only when the parent is there to show its
				// matching clear-all control.
				mParentCommunicator.showClearAllOverlay(mClearAllItemsClickCallback);
				overlay.setVisibility(View.VISIBLE);
			}

			return false;
		}
	};

	// Clear all Clicked
	private View.OnClickListener mClearAllItemsClickCallback = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			new MaterialDialog.Builder(getActivity())
					.title(R.string.alerts_pushes_clear_all_dialog_title)
					.content(R.string.alerts_pushes_clear_all_dialog_content)
					.positiveText(R.string.alerts_pushes_clear_all_dialog_positive)
					.negativeText(R.string.alerts_pushes_clear_all_dialog_negative)
					.onPositive(new MaterialDialog.SingleButtonCallback()
					{
						@Override
						public void onClick(MaterialDialog dialog, DialogAction which)
						{
							// The list is cleared first, then the overlay is hidden, whose
							// listener also tells the parent to hide its control.
							clearAllPushes();

							mOverlayClick.onClick(overlay);
						}
					})
					.show();
		}
	};

	// Overlay Clicked, cause escape from it
	private View.OnClickListener mOverlayClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Without a parent communicator the overlay stays visible, since both steps are inside
			// this check.
			if (mParentCommunicator != null)
			{
				mParentCommunicator.hideClearAllOverlay();
				overlay.setVisibility(View.GONE);
			}
		}
	};



	private RecyclerView.OnScrollListener mRecyclerViewScrollListener = new RecyclerView.OnScrollListener()
	{

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy)
		{
			//check for scroll down
			if (dy > 0 && mRunScrollListenerForListEnding)
			{
				mVisibleItemCount = mLayoutManager.getChildCount();
				mTotalItemCount = mLayoutManager.getItemCount();
				mPastVisibleItems = mLayoutManager.findFirstVisibleItemPosition();

				// Example: 49 items, first visible position 44 and 5 visible rows give 44 + 5 >=
				// 49, so the end of the list has been reached.
				if ((mVisibleItemCount + mPastVisibleItems) >= mTotalItemCount)
				{
					mRunScrollListenerForListEnding = false;
					Log.v("...", "Last Item Wow !");
					//Do pagination.. i.e. fetch new data
					if (mMorePagesExist)
					{
						if (mItems == null)
						{
							mItems = new ArrayList<ENotificationItem>();
						}


						if (mAdapter != null)
						{
							mAdapter.notifyDataSetChanged();
						}

						// The item count already loaded is the offset of the next page, so 49
						// loaded items request positions 49 to 97.
						callPushList(MAX_LIMIT_PUSH_LIST, mTotalItemCount);
					}
				}
			}
		}
	};
 }
