/*
 * Runs a scripted assistant chat about a tip: the opening tip text and a list of FAQ questions,
 * then like/dislike feedback, a star rating and a dislike survey. FAQ and survey JSON come from
 * Firebase Remote Config, with bundled assets as the fallback, and are localized to the app
 * language. Each tap appends user and assistant messages to a list shared by every instance of the
 * activity, often after a delay. DialogAdapter then picks a view holder for each message from its
 * type and whether the sender has id 0. The holders' click listeners call back into addMessage and
 * onAnswerSelected to move the conversation on.
 */
package co.melrenex.pinkbird.activity

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.DrawableCompat
import android.support.v7.widget.AppCompatCheckedTextView
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import co.melrenex.pinkbird.R
import co.melrenex.pinkbird.analytics.AnalyticsLogger
import co.melrenex.pinkbird.analytics.AppInitializer
import co.melrenex.pinkbird.chat.PbCustomDataItem
import co.melrenex.pinkbird.chat.PbMultiLangItem
import co.melrenex.pinkbird.chat.PbQuestionData
import co.melrenex.pinkbird.chat.PbQuestionItem
import co.melrenex.pinkbird.chat.PbQuestionItemData
import co.melrenex.pinkbird.chat.PbSurveyData
import co.melrenex.pinkbird.chat.model.ImageMessage
import co.melrenex.pinkbird.chat.model.LikeAndDislikeMessage
import co.melrenex.pinkbird.chat.model.Message
import co.melrenex.pinkbird.chat.model.PromptMessage
import co.melrenex.pinkbird.chat.model.QuestionsMessage
import co.melrenex.pinkbird.chat.model.RateMessage
import co.melrenex.pinkbird.chat.model.SurveyMessage
import co.melrenex.pinkbird.chat.model.TipsMessage
import co.melrenex.pinkbird.chat.model.User
import co.melrenex.pinkbird.util.AppUtils
import co.melrenex.pinkbird.util.StreamReader
import co.melrenex.pinkbird.util.getDimension
import co.melrenex.pinkbird.util.getDrawable as getResDrawable
import com.airbnb.lottie.LottieAnimationView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import com.prolificinteractive.materialcalendarview.LocaleConfig
import kotlinx.android.synthetic.main.activity_tips.*
import kotlin.math.roundToInt

class TipsActivity : BaseActivity() {

    /**
     * Filled once by loadContent; the read helpers below return an empty title or list while these
     * are null.
     */
    private var questionData: PbQuestionData? = null
    private var surveyData: PbSurveyData? = null
    // Added to the dialog on the next onResume
    private var pendingMessage: Message? = null
    private var resumeTime = 0L
    /**
     * Replaced in onCreate by AppUtils.getGoToMarketMinStar(); a star count below it takes the
     * low-rating path in RateViewHolder.setRating.
     */
    private var rateThreshold = 5
    /**
     * getItemViewType checks only the id, so id 0 gets incoming (assistant) layouts and every
     * other id gets outgoing ones.
     */
    private val user = User(1, "user", "")
    private val assistant = User(0, "Assistant", "")
    /**
     * Belongs to the instance while messages is shared, so a new activity instance offers every
     * question again under More questions even if old history is still shown.
     */
    private val clickedQuestions = mutableListOf<PbQuestionItemData>()
    /**
     * Reset in onCreate; onDestroy reports the time since then.
     */
    private var startTime = System.currentTimeMillis()

    companion object {
        // Shared by all instances and kept while the process lives, so a reopened activity shows
        // the earlier dialog and setupDialog seeds it only when it is empty.
        private val messages = mutableListOf<Message>()

        // Shared too, so the like/dislike prompt is offered at most once per process.
        private var firstLaunch = true

        private var sessionCount = 0

        // The shared dialog history is cleared once the count reaches 10
        fun incrementSessionCount(count: Int = 1) {
            // Example: onDestroy passes 9, so the first destroy leaves the count at 9 and keeps
            // history; the second reaches 18, clears messages and resets the count to 0.
            sessionCount += count
            if (sessionCount >= 10) {
                messages.clear()
                sessionCount = 0
            }
        }
    }

    /**
     * Reads the companion messages list directly, so it must be notified after every change, which
     * addMessage does.
     */
    inner class DialogAdapter : RecyclerView.Adapter<MessageViewHolder>() {
        override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
            bindHolder(holder, position)
        }

        fun bindHolder(holder: MessageViewHolder, position: Int) {
            val message = messages[position]
            Log.d("tips", "DialogAdapter.onBindViewHolder " + position)
            holder.bind(message)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder {
            return createHolder(parent, viewType)
        }

        fun createHolder(parent: ViewGroup, viewType: Int): MessageViewHolder {
            return when (viewType) {
                // These numbers must match getItemViewType: 0 to 7 are assistant layouts, 8 and 9
                // are user layouts.
                0 -> TipsViewHolder(View.inflate(activityContext, R.layout.item_custom_incoming_tips_text_message, null))

                1 -> MessageViewHolder(View.inflate(activityContext, R.layout.item_custom_incoming_text_message, null))
                2 -> ImageTextViewHolder(View.inflate(activityContext, R.layout.item_custom_incoming_image_text_message, null))
                3 -> QuestionsViewHolder(View.inflate(activityContext, R.layout.item_custom_incoming_question_list_message, null))
                4 -> RateViewHolder(View.inflate(activityContext, R.layout.item_custom_incoming_rate_message, null))
                5 -> LikeDislikeViewHolder(View.inflate(activityContext, R.layout.item_custom_incoming_like_and_dislike_message, null))
                6 -> PromptViewHolder(View.inflate(activityContext, R.layout.item_custom_incoming_prompt_message, null))
                7 -> SurveyViewHolder(View.inflate(activityContext, R.layout.item_custom_incoming_survey_list_message, null))

                8 -> MessageViewHolder(View.inflate(activityContext, R.layout.item_custom_outgoing_text_message, null))
                // A user ImageMessage reuses the outgoing text layout and shows its image as a
                // left compound drawable.
                9 -> ImageViewHolder(View.inflate(activityContext, R.layout.item_custom_outgoing_text_message, null))
                else -> MessageViewHolder(View.inflate(activityContext, R.layout.item_custom_incoming_text_message, null))
            }
        }

        override fun getItemCount() = messages.size

        override fun getItemViewType(position: Int): Int {
            val message = messages[position]
            return if (message.user.id == 0) {
                when (message) {
                    is TipsMessage -> 0
                    is QuestionsMessage -> 3
                    is ImageMessage -> 2
                    is RateMessage -> 4
                    is LikeAndDislikeMessage -> 5
                    is PromptMessage -> 6
                    is SurveyMessage -> 7
                    else -> 3
                }
            } else {
                when (message) {
                    is ImageMessage -> 9
                    else -> 8
                }
            }
        }
    }

    open inner class MessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Nullable because not every layout has tvMessage; a missing view just skips the text.
         */
        val messageView = itemView.findViewById<TextView?>(R.id.tvMessage)
        private val bubbleView = itemView.findViewById<ViewGroup?>(R.id.vgBubble)

        open fun bind(messageData: Message) {
            messageView?.text = messageData.msg
            bubbleView?.setTag(R.id.msg_id, messageData.msgId)
        }
    }

    inner class ImageViewHolder(itemView: View) : MessageViewHolder(itemView) {
        override fun bind(messageData: Message) {
            super.bind(messageData)
            // An imageResId of 0 means no icon, so no drawable is set.
            if (messageData is ImageMessage && messageData.imageResId != 0) {
                val wrappedDrawable = DrawableCompat.wrap(getResDrawable(messageData.imageResId))
                messageView?.setCompoundDrawablesWithIntrinsicBounds(wrappedDrawable, null, null, null)
            }
        }
    }

    /**
     * Used for assistant ImageMessages, which onAnswerSelected creates as the answer to a
     * question.
     */
    inner class ImageTextViewHolder(itemView: View) : MessageViewHolder(itemView) {
        private val coverView = itemView.findViewById<ImageView?>(R.id.ivCover)
        private val moreQuestionView = itemView.findViewById<TextView?>(R.id.tvMoreQuestion)
        private val gotItView = itemView.findViewById<TextView?>(R.id.tvGotIt)

        override fun bind(messageData: Message) {
            super.bind(messageData)
            if (messageData is ImageMessage) {
                coverView?.setImageResource(messageData.imageResId)
            }
            // The result is recomputed on every bind. readQuestionItems returns the same parsed
            // entry objects each call, so the items stored by onAnswerSelected match here.
            val unclickedQuestions = readQuestionItems().filter {
                !clickedQuestions.contains(it)
            }
            if (unclickedQuestions.isEmpty()) {
                moreQuestionView?.visibility = View.GONE
            } else {
                moreQuestionView?.visibility = View.VISIBLE
            }
            // Listeners are set again on each bind. The filter runs at click time, so the
            // follow-up list holds only questions still unasked 400 ms later.
            moreQuestionView?.setOnClickListener {
                AnalyticsLogger.logEvent(this@TipsActivity, "Page_Tipsdetail_Click_MoreQuestion")
                AppInitializer.trackEvent(271)
                val message = Message("", getString(R.string.more_questions), user)
                addMessage(message, 0)
                val questionsMessage = QuestionsMessage("", readQuestionTitle(), assistant, readQuestionItems().filter { !clickedQuestions.contains(it) })
                addMessage(questionsMessage, 400)
            }
            gotItView?.setOnClickListener {
                val message = Message("", getString(R.string.i_got_it), user)
                addMessage(message, 0)
                // firstLaunch is in the companion, so repeated taps or later answers never add a
                // second like/dislike prompt in the same process.
                if (firstLaunch) {
                    AnalyticsLogger.logEvent(this@TipsActivity, "Page_Tipsdetail_Feedback_Show")
                    AppInitializer.trackEvent(272)
                    val message = LikeAndDislikeMessage("", getString(R.string.do_you_like_pinkbird_assistant), assistant)
                    addMessage(message, 400)
                    firstLaunch = false
                }

            }
        }
    }

    inner class TipsViewHolder(itemView: View) : MessageViewHolder(itemView) {
        private val titleView = itemView.findViewById<TextView?>(R.id.tvTipsTitle)

        override fun bind(messageData: Message) {
            super.bind(messageData)
            if (messageData is TipsMessage) {
                titleView?.text = messageData.title
            }
        }
    }

    inner class QuestionsViewHolder(itemView: View) : MessageViewHolder(itemView) {
        /**
         * Rows alternate layouts: index 0 uses the odd layout, 1 the even one, 2 odd again.
         */
        private val layoutIds = arrayOf(
            R.layout.item_custom_incoming_odd_question_item_message,
            R.layout.item_custom_incoming_even_question_item_message
        )
        private val questionContainer = itemView.findViewById<LinearLayout?>(R.id.llQuestionContainer)
        private val expandHandle = itemView.findViewById<ImageView?>(R.id.ivExpandHandle)

        override fun bind(messageData: Message) {
            super.bind(messageData)
            if (messageData is QuestionsMessage) {
                bindQuestions(messageData)
            }
        }

        private fun bindQuestions(message: QuestionsMessage) {
            super.bind(message)
            // The question layout must contain llQuestionContainer; the !! throws if it does not.
            questionContainer!!.run {
                // Holders are recycled and rebound after every addMessage, so old rows are removed
                // before the current questions are added.
                if (childCount > 0) {
                    removeAllViews()
                }
                Log.d("tips", "QuestionsMessageHolder.onBindView start")
                if (message.questions.isNotEmpty()) {
                    for (index in 0 until message.questions.size) {
                        Log.d("tips", "QuestionsMessageHolder.onBindView " + index)
                        val layoutId = layoutIds[index % layoutIds.size]
                        val textView = LayoutInflater.from(activityContext).inflate(layoutId, this, false) as TextView
                        textView.setTag(R.id.view_bind_data, message.questions[index])
                        textView.setTag(R.id.msg_id, message.questions[index].id)
                        textView.setTag(R.id.question_index, index)
                        textView.setText(message.questions[index].question)
                        // The question whose id is 102 passes R.drawable.im_cycle as its answer
                        // icon; every other question passes 0.
                        textView.setTag(R.id.view_bind_icon, if (message.questions[index].id == 102) R.drawable.im_cycle else 0)
                        textView.setOnClickListener {
                            // The tapped question's id is stored on the message model, so it
                            // outlives this view.
                            message.clickedId = it.getTag(R.id.msg_id) as Int
                            // The analytics position is 1-based: the third row, index 2, logs "3".
                            val pos = it.getTag(R.id.question_index) as Int + 1
                            AnalyticsLogger.logEventWithParam(this@TipsActivity, "Page_Tipsdetail_Click_Question", "Question", "" + pos)
                            AppInitializer.trackEvent(270)
                            onAnswerSelected(message, it.getTag(R.id.view_bind_data) as PbQuestionItemData, it.getTag(R.id.view_bind_icon) as Int)
                        }
                        addView(textView, createItemParams())
                    }
                }
                // Hidden first so a recycled holder does not keep the handle from an earlier list.
                expandHandle?.visibility = View.GONE
                // Only the first three questions are shown until the handle is tapped
                if (childCount > 3) {
                    // Example: 5 rows hide indexes 3 and 4. Expansion is not stored, so the next
                    // rebind collapses the list again.
                    for (index in 3 until childCount) {
                        getChildAt(index)?.visibility = View.GONE
                    }
                    expandHandle?.visibility = View.VISIBLE
                    expandHandle?.setOnClickListener {
                        for (index in 3 until childCount) {
                            getChildAt(index)?.visibility = View.VISIBLE
                        }
                        expandHandle?.visibility = View.GONE
                    }
                }
            }
        }

        /**
         * Questions wrap their width; the survey version below uses MATCH_PARENT.
         */
        private fun createItemParams(): LinearLayout.LayoutParams {
            return LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                val margin = getDimension(R.dimen.question_item_margin).roundToInt()
                topMargin = margin
                bottomMargin = margin
            }
        }
    }

    inner class SurveyViewHolder(itemView: View) : MessageViewHolder(itemView) {
        private val questionContainer = itemView.findViewById<LinearLayout?>(R.id.llQuestionContainer)
        private val expandHandle = itemView.findViewById<ImageView?>(R.id.ivExpandHandle)

        /**
         * The survey list never collapses, so the handle stays hidden.
         */
        init {
            expandHandle?.visibility = View.GONE
        }

        override fun bind(messageData: Message) {
            super.bind(messageData)
            if (messageData is SurveyMessage) {
                bindSurveys(messageData)
            }
        }

        private fun bindSurveys(message: SurveyMessage) {
            super.bind(message)
            questionContainer!!.run {
                if (childCount > 0) {
                    removeAllViews()
                }
                if (message.surveyContents.isNotEmpty()) {
                    for (index in 0 until message.surveyContents.size) {
                        // A checkable row, so the chosen reason can stay marked.
                        val textView = View.inflate(activityContext, R.layout.item_custom_incoming_survey_item_message, null) as AppCompatCheckedTextView
                        val item = message.surveyContents[index]
                        textView.text = item.content
                        textView.setTag(R.id.msg_id, item.id)
                        textView.setTag(R.id.view_bind_data, item.content)
                        textView.setTag(R.id.question_index, index)
                        // The choice is restored from the model, because each later addMessage
                        // rebinds this holder and recreates its rows.
                        if (message.clickedId == item.id) {
                            textView.isChecked = true
                            textView.isSelected = true
                        }
                        textView.setOnClickListener {
                            message.clickedId = it.getTag(R.id.msg_id) as Int
                            textView.isChecked = true
                            textView.isSelected = true
                            val pos = it.getTag(R.id.question_index) as Int + 1
                            AnalyticsLogger.logEventWithParam(this@TipsActivity, "Page_Tipsdetail_Dislike_Feedback", "FeedbackQuestion", "" + pos)
                            AppInitializer.trackEvent(2723)
                            // The option text itself is sent on, and onAnswerSelected echoes it as
                            // the user's reply; icon 0 means no image.
                            onAnswerSelected(message, it.getTag(R.id.view_bind_data) as String, 0)
                        }
                        addView(textView, createItemParams())
                    }
                }
            }
        }

        private fun createItemParams(): LinearLayout.LayoutParams {
            return LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                val margin = getDimension(R.dimen.question_item_margin).roundToInt()
                topMargin = margin
                bottomMargin = margin
            }
        }
    }

    inner class LikeDislikeViewHolder(itemView: View) : MessageViewHolder(itemView) {
        val likeView = itemView.findViewById<TextView?>(R.id.tvLike)
        private val dislikeView = itemView.findViewById<TextView?>(R.id.tvDislike)

        override fun bind(messageData: Message) {
            super.bind(messageData)
            if (messageData is LikeAndDislikeMessage) {
                // Listeners are set again on each bind, so each tap adds its messages again.
                likeView?.setOnClickListener {
                    AppInitializer.trackEvent(2721)
                    AnalyticsLogger.logEventWithParam(this@TipsActivity, "Page_Tipsdetail_Feedback_Click", "FeedbackContent", "Like")
                    // Switches the Like label to the animated drawable right away, before the
                    // delayed messages appear.
                    likeView?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like_anim, 0, 0, 0)
                    val message = ImageMessage("", getString(R.string.like), user, R.drawable.ic_like_answer)
                    // Both delays count from the same tap: the user echo appears after 1200 ms and
                    // the rating request after 1600 ms, 400 ms later.
                    addMessage(message, 1200)
                    AppInitializer.trackEvent(273)
                    val promptMessage = RateMessage("", getString(R.string.can_you_give_five_5_stars), assistant)
                    addMessage(promptMessage, 1600)
                }
                dislikeView?.setOnClickListener {
                    AppInitializer.trackEvent(2722)
                    AnalyticsLogger.logEventWithParam(this@TipsActivity, "Page_Tipsdetail_Feedback_Click", "FeedbackContent", "Dislike")
                    val message = ImageMessage("", getString(R.string.dislike), user, R.drawable.ic_dislike_answer)
                    addMessage(message, 0)
                    // A dislike echoes at once, then after 400 ms shows the localized survey of
                    // reasons.
                    val promptMessage = SurveyMessage("", readSurveyTitle(), assistant, readSurveyOptions())
                    addMessage(promptMessage, 400)
                }
            }
        }
    }

    inner class RateViewHolder(itemView: View) : MessageViewHolder(itemView) {
        /**
         * The list order gives the rating: indexOf(star) + 1 is 1 for the first star and 5 for the
         * last.
         */
        private val stars = listOf<ImageView>(
            itemView.findViewById(R.id.ivStar1),
            itemView.findViewById(R.id.ivStar2),
            itemView.findViewById(R.id.ivStar3),
            itemView.findViewById(R.id.ivStar4),
            itemView.findViewById(R.id.ivStar5),
        )

        override fun bind(messageData: Message) {
            super.bind(messageData)
            if (messageData is RateMessage) {
                bindRate(messageData)
            }
        }

        private fun bindRate(message: RateMessage) {
            super.bind(message)
            for (star in stars) {
                star.setOnClickListener {
                    setRating(stars.indexOf(star) + 1)
                }
            }
        }

        /**
         * Example with rateThreshold 5: tapping star 4 gives count 4 and index 3, so stars 0 to 3
         * get ic_star_cry and star 4 stays normal; tapping star 5 fills all five with
         * ic_star_pressed.
         */
        private fun setRating(count: Int) {
            val index = count - 1
            val message: Message
            if (count < rateThreshold) {
                for (i in 0 until stars.size) {
                    val drawable = if (index >= i) R.drawable.ic_star_cry else R.drawable.ic_star_normal
                    stars[i].setImageResource(drawable)
                }
                // Low ratings stay in the app and end with the feedback thank-you.
                AppUtils.notifyAppOpened(activityContext)
                message = PromptMessage("", getString(R.string.thanks_for_feedback), assistant)
            } else {
                for (i in 0 until stars.size) {
                    val drawable = if (index >= i) R.drawable.ic_star_pressed else R.drawable.ic_star_normal
                    stars[i].setImageResource(drawable)
                }
                // Ratings at or above the threshold call openOwnMarketPage and end with the
                // support thank-you.
                AppUtils.openOwnMarketPage(activityContext)
                message = PromptMessage("", getString(R.string.thank_you_for_your_support), assistant)
            }
            // The reply is not added here. onResume adds it 500 ms after the activity next
            // resumes.
            pendingMessage = message
            AppInitializer.trackEvent(274)
            // The raw star count, 1 to 5, is logged as the Star parameter.
            AnalyticsLogger.logEventWithParam(this@TipsActivity, "Page_Tipsdetail_Rate_Click_Star", "Star", count)
        }
    }

    inner class PromptViewHolder(itemView: View) : MessageViewHolder(itemView) {
        private val lottieView = itemView.findViewById<LottieAnimationView?>(R.id.lavComplete)

        override fun bind(messageData: Message) {
            super.bind(messageData)
            if (messageData is PromptMessage) {
                // The view tag marks the animation as played. Once it is set to false (non-null),
                // rebinds of this holder, including for a later PromptMessage, do not replay it.
                if (lottieView?.tag == null) {
                    lottieView?.playAnimation()
                    lottieView?.tag = false
                }
            }
        }
    }

    override fun getLayoutId() = R.layout.activity_tips

    override fun onCreate(savedInstanceState: Bundle?) {
        // Requested before super.onCreate because Android requires window features to be requested
        // before content is added.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)

        // Read before any RateViewHolder can be clicked, so setRating always uses the configured
        // threshold.
        rateThreshold = AppUtils.getGoToMarketMinStar()
        setupDialog()
        startTime = System.currentTimeMillis()
    }

    override fun onResume() {
        super.onResume()
        // Set by RateViewHolder.setRating; adding it here and clearing it makes the reply appear
        // once, on the first resume after the rating.
        if (pendingMessage != null) {
            addMessage(pendingMessage!!, 500)
            pendingMessage = null
        }
        resumeTime = System.currentTimeMillis()
    }

    override fun onPause() {
        super.onPause()
        AppInitializer.trackEvent(275)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Passes 9, so by the arithmetic in incrementSessionCount the history is cleared on every
        // second destroy.
        incrementSessionCount(9)

        // Integer division: 2500 ms since onCreate logs 2 seconds.
        AnalyticsLogger.logEventWithParam(
            this, "Page_Tipsdetail_Timer", "Seconds", ((System.currentTimeMillis() - startTime) / 1000)
        )
    }

    private fun setupDialog() {
        // Must run first: readQuestionTitle and readQuestionItems below read questionData.
        loadContent()

        // Empty on first use and after incrementSessionCount clears it; otherwise the earlier
        // dialog is shown as is.
        if (messages.isEmpty()) {
            val bundle = intent.extras
            if (bundle != null) {
                val title = bundle.getString("title")
                val content = bundle.getString("content")
                // The tip is added only when both title and content are non-empty.
                if (title.length > 0 && content.length > 0) {
                    // Added to the list directly because the adapter is not attached yet, and
                    // addMessage with no delay calls notifyDataSetChanged on rvDialog.adapter!!.
                    messages.add(TipsMessage("", content, assistant, title))
                }
            }
            // With a 600 ms delay the post runs after setupDialog has set the adapter below.
            // addMessage then replaces this msgId with its own count-based id.
            addMessage(
                QuestionsMessage(
                    messages.size.toString(),
                    readQuestionTitle(),
                    assistant,
                    readQuestionItems()
                )
            , 600)
        }


        // The layout manager, divider and adapter are set on every create, including when the
        // history already has messages.
        val adapter = DialogAdapter()
        rvDialog.layoutManager = LinearLayoutManager(this)
        val divider = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        val dividerDrawable = ContextCompat.getDrawable(this, R.drawable.chat_item_divider)
        divider.setDrawable(dividerDrawable!!)
        rvDialog.addItemDecoration(divider)
        rvDialog.adapter = adapter
    }

    // Remote config first, the bundled asset when parsing fails
    private fun loadContent() {
        // A parse failure of the remote JSON is retried with the bundled asset. A failure of the
        // asset parse is not caught and propagates to setupDialog.
        questionData = try {
            Gson().fromJson(
                loadQuestionJson(false), PbQuestionData::class.java
            )
        } catch (ex: Exception) {
            Gson().fromJson(
                loadQuestionJson(true), PbQuestionData::class.java
            )
        }
        surveyData = try {
            Gson().fromJson(
                loadSurveyJson(false), PbSurveyData::class.java
            )
        } catch (ex: Exception) {
            Gson().fromJson(
                loadSurveyJson(true), PbSurveyData::class.java
            )
        }
    }

    /**
     * With a positive delay the message is posted to rvDialog and this method runs again with
     * delay 0. Only that call adds the message, so several delays from one tap keep their order by
     * delay length.
     */
    private fun addMessage(message: Message, delay: Long = 0) {
        if (delay > 0) {
            rvDialog.postDelayed({
                addMessage(message)
            }, delay)
        } else {
            // Ids follow the list length: with 3 messages the new one gets "4".
            message.msgId = (messages.size + 1).toString()
            messages.add(message)
            rvDialog.adapter!!.notifyDataSetChanged()
            // Posted so the scroll runs after the RecyclerView has processed the data change.
            rvDialog.post {
                rvDialog.smoothScrollToPosition(messages.size - 1)
            }
        }
    }

    /**
     * The question path records the question as asked, echoes it as the user, and 400 ms later
     * sends the answer as an assistant ImageMessage. That message shows in ImageTextViewHolder
     * with icon as its cover. The survey path echoes the chosen text and thanks the user.
     */
    private fun onAnswerSelected(message: Message, data: Any, icon: Int?) {
        if (message is QuestionsMessage) {
            if (data is PbQuestionItemData) {
                clickedQuestions.add(data)
                var msg = Message("", data.question, user)
                addMessage(msg)
                // A null icon becomes 0, and setImageResource(0) leaves the cover with no image.
                msg = ImageMessage("", data.answer, assistant, icon ?: 0)
                addMessage(msg, 400)
            }
        } else if (message is SurveyMessage) {
            if (data is String) {
                var msg = Message("", data, user)
                addMessage(msg)
                msg = PromptMessage("", getString(R.string.thanks_for_feedback), assistant)
                addMessage(msg, 400)
            }
        } else if (message is RateMessage) {
        }
    }

    // Without an entry in the app's language, the first entry (English in the bundled data) is used.
    private fun pickLocalizedText(list: List<PbMultiLangItem>): String {
        // The app language is matched first; the fallback is list[0].
        return (list.firstOrNull { isCurrentLanguage(it.language) } ?: list[0]).content
    }

    /**
     * Unlike pickLocalizedText there is no fallback here. Each question takes its first entry in
     * the app language and gets the parent item's id copied onto it. A question with no such entry
     * throws on [0], becomes null and is dropped. Example: three questions with one lacking "de"
     * yield two rows in a German app.
     */
    private fun localizeQuestions(list: List<PbQuestionItem>): ArrayList<PbQuestionItemData> {
        return list.mapTo(ArrayList<PbQuestionItemData?>()) {
            try {
                it.languages.filter { isCurrentLanguage(it.language) }[0]
            } catch (e: Exception) {
                null
            }?.also { content ->
                content.id = it.id
            }
        }.filterNotNull().toCollection(ArrayList())
    }

    private fun localizeSurveyItems(list: List<PbCustomDataItem>): ArrayList<PbMultiLangItem> {
        // Same rule as localizeQuestions: options without an entry in the app language are
        // dropped, and each matching entry gets the item's id.
        return list.mapTo(ArrayList<PbMultiLangItem?>()) {
            try {
                it.languages.filter { isCurrentLanguage(it.language) }[0]
            } catch (e: Exception) {
                null
            }?.also { content ->
                content.id = it.id
            }
        }.filterNotNull().toCollection(ArrayList())
    }

    /**
     * These helpers rebuild their results from the parsed data on each call, so callers always get
     * lists filtered for the current language.
     */
    private fun readQuestionTitle(): String = if (questionData?.title != null) pickLocalizedText(questionData!!.title) else ""
    private fun readQuestionItems(): ArrayList<PbQuestionItemData> = if (questionData?.contents != null) localizeQuestions(questionData!!.contents) else arrayListOf()
    private fun readSurveyTitle(): String = if (surveyData?.title != null) pickLocalizedText(surveyData!!.title) else ""
    private fun readSurveyOptions(): ArrayList<PbMultiLangItem> = if (surveyData?.contents != null) localizeSurveyItems(surveyData!!.contents) else arrayListOf()

    /**
     * Compares only the language code of LocaleConfig.getAppLocale(); TextUtils.equals also
     * accepts nulls.
     */
    private fun isCurrentLanguage(language: String): Boolean {
        val currentLocale = LocaleConfig.getAppLocale()
        return TextUtils.equals(currentLocale.language, language)
    }

    /**
     * fromAsset true skips Remote Config. Otherwise the "faq_contents" value is used, and an empty
     * value, which is what Remote Config returns for an unset key, falls back to the bundled
     * asset.
     */
    private fun loadQuestionJson(fromAsset: Boolean): String {
        if (fromAsset) {
            return StreamReader.readStream(activityContext.assets.open("faq_contents.json"))
        }
        val content = FirebaseRemoteConfig.getInstance().getString("faq_contents")
        return if (content.isNullOrEmpty()) {
            StreamReader.readStream(activityContext.assets.open("faq_contents.json"))
        } else {
            content
        }
    }

    /**
     * Same order as loadQuestionJson, using the "faq_dislike_reasons" key and asset.
     */
    private fun loadSurveyJson(fromAsset: Boolean): String {
        if (fromAsset) {
            return StreamReader.readStream(activityContext.assets.open("faq_dislike_reasons.json"))
        }
        val content = FirebaseRemoteConfig.getInstance().getString("faq_dislike_reasons")
        return if (content.isNullOrEmpty()) {
            StreamReader.readStream(activityContext.assets.open("faq_dislike_reasons.json"))
        } else {
            content
        }
    }
}
