/*
 * Asks for a one to five star rating and reveals follow-up actions depending on the choice. The
 * not-now, review and feedback buttons start hidden; selectRating highlights the stars and, for 5,
 * fades in the review button and text, while lower ratings fade in the feedback button and text.
 * The review and feedback buttons set ratingComplete on the shared app state, run their action and
 * dismiss the dialog. reviewApp opens the store listing through the market scheme and falls back
 * to the web store page.
 */
package com.teldarex.ui

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import com.teldarex.App
import com.teldarex.R
import com.teldarex.sendFeedback

class RatingsDialog(val activity: Activity) : Dialog(activity, R.style.customDialogTheme) {

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// Window features have to be requested before content is set, so this call precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE)

		setContentView(R.layout.dialog_ratedialog)

		// Converts 280 dp to pixels: at a density of 2.0 this is 560 px.
		val widthPixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 280f, activity.resources.displayMetrics).toInt()
		window.setLayout(widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT)

		// All three action buttons stay hidden until a star is tapped.
		findViewById<TextView>(R.id.notNowButton).also {
			it.visibility = View.GONE
		}

		findViewById<TextView>(R.id.reviewAppButton).also {
			it.visibility = View.GONE
		}

		findViewById<TextView>(R.id.sendFeedbackButton).also {
			it.visibility = View.GONE
		}

		// Dismisses without changing ratingComplete.
		findViewById<TextView>(R.id.notNowButton).setOnClickListener {
			dismiss()
		}

		findViewById<TextView>(R.id.reviewAppButton).setOnClickListener {
			// The flag is set before the store is opened, so it is recorded even if the launch
			// then throws.
			App.instance.state.ratingComplete = true
			reviewApp()
			dismiss()
		}

		findViewById<TextView>(R.id.sendFeedbackButton).setOnClickListener {
			App.instance.state.ratingComplete = true
			sendFeedback(activity)
			dismiss()
		}

		findViewById<ImageView>(R.id.rating1Button).setOnClickListener {
			selectRating(1)
		}

		findViewById<ImageView>(R.id.rating2Button).setOnClickListener {
			selectRating(2)
		}

		findViewById<ImageView>(R.id.rating3Button).setOnClickListener {
			selectRating(3)
		}

		findViewById<ImageView>(R.id.rating4Button).setOnClickListener {
			selectRating(4)
		}

		findViewById<ImageView>(R.id.rating5Button).setOnClickListener {
			selectRating(5)
		}
	}

	/**
	 * Stars up to the rating become selected: rating 3 selects the first three and clears 4 and 5.
	 */
	private fun selectRating(rating: Int) {
		findViewById<ImageView>(R.id.rating1Button).isSelected = rating >= 1
		findViewById<ImageView>(R.id.rating2Button).isSelected = rating >= 2
		findViewById<ImageView>(R.id.rating3Button).isSelected = rating >= 3
		findViewById<ImageView>(R.id.rating4Button).isSelected = rating >= 4
		findViewById<ImageView>(R.id.rating5Button).isSelected = rating >= 5
		if (rating >= 5) {
			findViewById<TextView>(R.id.reviewAppButton).apply {
				// The visibility checks stop a repeated tap in the same branch from replaying the
				// fade on a view already in that state.
				if (visibility != View.VISIBLE) {
					animation = AnimationUtils.loadAnimation(context, R.anim.anim_rating_fade_in)
					visibility = View.VISIBLE
				}
			}
			findViewById<TextView>(R.id.sendFeedbackButton).apply {
				if (visibility == View.VISIBLE) {
					animation = AnimationUtils.loadAnimation(context, android.R.anim.fade_out)
					// INVISIBLE, unlike GONE, keeps the view's space, so the dialog does not
					// resize while texts swap.
					visibility = View.INVISIBLE
				}
			}
			findViewById<TextView>(R.id.description).apply {
				if (visibility == View.VISIBLE) {
					animation = AnimationUtils.loadAnimation(context, android.R.anim.fade_out)
					visibility = View.INVISIBLE
				}
			}
			findViewById<TextView>(R.id.descriptionFeedback).apply {
				if (visibility == View.VISIBLE) {
					animation = AnimationUtils.loadAnimation(context, android.R.anim.fade_out)
					visibility = View.INVISIBLE
				}
			}
			// This text is animated on every 5-star tap, with no visibility check.
			findViewById<TextView>(R.id.descriptionReview).apply {
				animation = AnimationUtils.loadAnimation(context, R.anim.anim_rating_fade_in)
				visibility = View.VISIBLE
			}
		} else {
			findViewById<TextView>(R.id.reviewAppButton).apply {
				if (visibility == View.VISIBLE) {
					animation = AnimationUtils.loadAnimation(context, android.R.anim.fade_out)
					visibility = View.INVISIBLE
				}
			}
			findViewById<TextView>(R.id.sendFeedbackButton).apply {
				if (visibility != View.VISIBLE) {
					animation = AnimationUtils.loadAnimation(context, R.anim.anim_rating_fade_in)
					visibility = View.VISIBLE
				}
			}
			findViewById<TextView>(R.id.description).apply {
				if (visibility == View.VISIBLE) {
					animation = AnimationUtils.loadAnimation(context, android.R.anim.fade_out)
					visibility = View.INVISIBLE
				}
			}
			findViewById<TextView>(R.id.descriptionFeedback).apply {
				animation = AnimationUtils.loadAnimation(context, R.anim.anim_rating_fade_in)
				visibility = View.VISIBLE
			}.also {
				// The apply above has just made descriptionFeedback visible, so this check holds
				// each time and descriptionReview fades out on every rating below 5.
				if (it.visibility == View.VISIBLE) {
					findViewById<TextView>(R.id.descriptionReview).apply {
						animation = AnimationUtils.loadAnimation(context, android.R.anim.fade_out)
						visibility = View.INVISIBLE
					}
				}
			}
		}
		// Not-now appears after the first tap in either branch and stays visible.
		findViewById<TextView>(R.id.notNowButton).apply {
			if (visibility != View.VISIBLE) {
				animation = AnimationUtils.loadAnimation(context, R.anim.anim_rating_fade_in)
				visibility = View.VISIBLE
			}
		}
	}

	private fun reviewApp() {
		val uri = Uri.parse("market://details?id=" + context.packageName)
		val marketIntent = Intent(Intent.ACTION_VIEW, uri)
		// NO_HISTORY keeps the store screen out of the back stack, and NEW_DOCUMENT with
		// MULTIPLE_TASK opens it in a separate task.
		marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
				Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
		try {
			ContextCompat.startActivity(activity, marketIntent, null)
		} catch (e: ActivityNotFoundException) {
			// Reached when no installed app handles the market scheme; the web page is opened with
			// a plain view intent.
			val webLink = Uri.parse("http://play.google.com/store/apps/details?id=" + context.packageName)
			ContextCompat.startActivity(activity, Intent(Intent.ACTION_VIEW, webLink), null)
		}
	}

}
