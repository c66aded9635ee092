/*
 * Builds a fishing almanac screen from a single displayed solar term: after loading four data
 * sources, it fills a dashboard, a four-per-row term grid, time windows, an article strip and a
 * daily quiz preview. The fields displayTerm and termPickedByUser are shared state. A tap in the
 * grid updates them and then rebuilds every term-dependent section, including the grid itself. A
 * long press opens the term's detail screen. The journal line is filled asynchronously, both when
 * the view is created and on each resume.
 */
package com.example.androidemptyproject.ui.main

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.example.androidemptyproject.R
import com.example.androidemptyproject.encyclopedia.EncyclopediaRepository
import com.example.androidemptyproject.encyclopedia.QuizRepository
import com.example.androidemptyproject.ui.fishery.FisheryBookActivity
import com.example.androidemptyproject.ui.journal.QuizActivity
import com.example.androidemptyproject.ui.layer.LayerGuideActivity
import com.example.androidemptyproject.ui.school.SolarTermDetailActivity
import com.example.androidemptyproject.ui.widget.TabVisuals
import com.example.androidemptyproject.ui.wiki.ArticleDetailActivity
import com.example.androidemptyproject.util.SolarTerm
import com.example.androidemptyproject.util.SolarTermUtil
import com.example.androidemptyproject.util.SolarTermWindowsUtil
import com.example.androidemptyproject.util.journalRepository
import kotlinx.coroutines.launch

/** 钓鱼百科主页（节气 + 文章 + 测验 + 渔具图鉴入口）。 */
class AlmanacFragment : Fragment() {

    /**
     * Set in onViewCreated before any bind call, since bindTermGrid reads it. Reading it earlier
     * throws, because it is lateinit.
     */
    private lateinit var displayTerm: SolarTerm
    /**
     * Only a grid tap sets this to true, and no shown code resets it. While it is false, the
     * picked line stays hidden and no grid cell is highlighted.
     */
    private var termPickedByUser = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? = inflater.inflate(R.layout.fragment_almanac, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        TabVisuals.bindBackground(view, R.drawable.bg_tab_home)
        TabVisuals.bindBanner(
            view.findViewById(R.id.tab_banner),
            R.drawable.img_tab_promo_home,
            R.string.banner_almanac_title,
            R.string.banner_almanac_sub,
        )
        val ctx = requireContext()
        // All four loads run before currentTerm and the bind calls, which read from these objects.
        SolarTermUtil.load(ctx)
        SolarTermWindowsUtil.load(ctx)
        EncyclopediaRepository.load(ctx)
        QuizRepository.load(ctx)

        // The starting term comes from SolarTermUtil.currentTerm(), not from a user choice, so
        // termPickedByUser keeps the grid unhighlighted at first.
        displayTerm = SolarTermUtil.currentTerm()
        bindDashboard(view, displayTerm)
        bindTermGrid(view)
        bindTimeWindows(view, displayTerm.id)
        bindArticlesStrip(view, displayTerm)
        bindQuiz(view)

        view.findViewById<View>(R.id.shortcut_fishery_book).setOnClickListener {
            startActivity(FisheryBookActivity.intent(ctx))
        }
        view.findViewById<View>(R.id.tile_layer).setOnClickListener {
            startActivity(Intent(ctx, LayerGuideActivity::class.java))
        }

        // onResume follows onViewCreated, so on first display the journal is queried twice.
        refreshJournal(view)
    }

    override fun onResume() {
        super.onResume()
        // view is null before the view is created and after it is destroyed; let skips the refresh
        // in those cases.
        view?.let { refreshJournal(it) }
    }

    /**
     * Every field is rewritten on each call, so grid taps can call this repeatedly for different
     * terms without leaving stale text.
     */
    private fun bindDashboard(root: View, term: SolarTerm) {
        root.findViewById<TextView>(R.id.almanac_context).text = getString(
            R.string.almanac_context_fmt,
            SolarTermUtil.moonPhaseLabel(),
        )
        val picked = root.findViewById<TextView>(R.id.term_picked_line)
        if (termPickedByUser) {
            picked.visibility = View.VISIBLE
            picked.text = getString(
                R.string.almanac_term_picked_fmt,
                term.name,
                term.dateLabel(),
            )
            picked.setOnClickListener {
                startActivity(SolarTermDetailActivity.intent(requireContext(), term.id))
            }
        } else {
            picked.visibility = View.GONE
            // Clearing the listener stops the hidden line from keeping a click target for an
            // earlier term.
            picked.setOnClickListener(null)
        }
        root.findViewById<TextView>(R.id.tile_fish_value).text = term.fish
        root.findViewById<TextView>(R.id.tile_layer_value).text = term.layer
        root.findViewById<TextView>(R.id.tile_bait_value).text =
            term.baitHint.ifBlank { term.tip }
        root.findViewById<TextView>(R.id.time_disclaimer).text =
            SolarTermWindowsUtil.disclaimerText()
    }

    private fun bindTermGrid(root: View) {
        val grid = root.findViewById<LinearLayout>(R.id.term_grid)
        // The grid is rebuilt on every tap, so old rows must be removed first or they would pile
        // up.
        grid.removeAllViews()
        val ctx = requireContext()
        val currentId = displayTerm.id
        val terms = SolarTermUtil.allTerms()
        val gapPx = resources.getDimensionPixelSize(R.dimen.term_cell_gap)
        var row: LinearLayout? = null
        // A new row starts at every multiple of four. For example, with ten terms the rows hold 4,
        // 4 and 2 cells. Only the first row has no top margin.
        terms.forEachIndexed { i, term ->
            // 每行四个节气
            if (i % 4 == 0) {
                row = LinearLayout(ctx).apply {
                    orientation = LinearLayout.HORIZONTAL
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                    ).apply { topMargin = if (i == 0) 0 else gapPx }
                }
                grid.addView(row)
            }
            // Highlighting requires a user pick, so the term from currentTerm() is not highlighted
            // until it is tapped.
            val isCurrent = termPickedByUser && term.id == currentId
            row?.addView(
                TextView(ctx).apply {
                    // Width 0 with weight 1 splits the row equally, so a short last row of two
                    // cells gives each cell half the width.
                    layoutParams = LinearLayout.LayoutParams(
                        0,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        1f,
                    ).apply {
                        marginStart = gapPx
                        marginEnd = gapPx
                        topMargin = gapPx
                        bottomMargin = gapPx
                    }
                    text = term.name
                    gravity = Gravity.CENTER
                    textSize = 11f
                    setTypeface(typeface, if (isCurrent) Typeface.BOLD else Typeface.NORMAL)
                    setTextColor(
                        ContextCompat.getColor(
                            ctx,
                            if (isCurrent) R.color.white else R.color.text_dark,
                        ),
                    )
                    // 选中的节气高亮显示
                    setBackgroundResource(
                        if (isCurrent) R.drawable.bg_primary_button else R.drawable.bg_read_badge,
                    )
                    // setPadding takes raw pixels, so this padding is not scaled by screen
                    // density.
                    setPadding(0, 8, 0, 8)
                    setOnClickListener {
                        // State is updated before the rebinds, because bindTermGrid reads
                        // displayTerm and termPickedByUser to decide the highlight.
                        termPickedByUser = true
                        displayTerm = term
                        bindDashboard(root, term)
                        bindTimeWindows(root, term.id)
                        bindArticlesStrip(root, term)
                        // Rebuilding the grid replaces this very cell with a new view that carries
                        // its own listener.
                        bindTermGrid(root)
                    }
                    setOnLongClickListener {
                        startActivity(SolarTermDetailActivity.intent(ctx, term.id))
                        // Returning true consumes the long press, so it does not also count as a
                        // tap.
                        true
                    }
                },
            )
        }
    }

    private fun bindTimeWindows(root: View, termId: String) {
        val container = root.findViewById<LinearLayout>(R.id.time_windows)
        // The container is cleared because every grid tap rebinds it for the new term.
        container.removeAllViews()
        val inflater = LayoutInflater.from(requireContext())
        val windows = SolarTermWindowsUtil.windowsFor(termId)
        // Windows are added in reverse, so the last entry from windowsFor appears at the top.
        windows.asReversed().forEach { window ->
            val item = inflater.inflate(R.layout.item_time_window, container, false)
            item.findViewById<TextView>(R.id.label).text = window.label
            item.findViewById<TextView>(R.id.range).text = window.range
            item.findViewById<TextView>(R.id.hint).text = window.hint
            container.addView(item)
        }
    }

    private fun bindArticlesStrip(root: View, term: SolarTerm) {
        val strip = root.findViewById<LinearLayout>(R.id.articles_strip)
        strip.removeAllViews()
        val inflater = LayoutInflater.from(requireContext())
        // take(2) shows at most two articles; with no ids, a placeholder message is shown instead.
        val ids = term.articleIds.take(2)
        if (ids.isEmpty()) {
            strip.addView(
                TextView(requireContext()).apply {
                    text = getString(R.string.almanac_articles_empty)
                    setTextColor(ContextCompat.getColor(requireContext(), R.color.text_gray))
                    textSize = 12f
                },
            )
            return
        }
        ids.forEach { articleId ->
            val article = EncyclopediaRepository.byId(articleId) ?: return@forEach
            val row = inflater.inflate(R.layout.item_almanac_article_strip, strip, false)
            row.findViewById<TextView>(R.id.title).text = article.title
            row.setOnClickListener {
                startActivity(ArticleDetailActivity.intent(requireContext(), article.id))
            }
            strip.addView(row)
        }
    }

    private fun bindQuiz(root: View) {
        // The preview shows only the prompt of questionForToday; the button opens QuizActivity.
        val question = QuizRepository.questionForToday()
        root.findViewById<TextView>(R.id.quiz_preview).text = question.prompt
        root.findViewById<TextView>(R.id.btn_quiz_inline).setOnClickListener {
            startActivity(Intent(requireContext(), QuizActivity::class.java))
        }
    }

    private fun refreshJournal(root: View) {
        // lifecycleScope runs on the main dispatcher, so the repository calls are suspended there
        // and the TextView is updated on the main thread.
        lifecycleScope.launch {
            val ctx = requireContext()
            val repo = journalRepository(ctx)
            val journalLine = root.findViewById<TextView>(R.id.journal_line)
            // A planned trip wins over the last completed one: the first non-completed trip whose
            // status is exactly "planned" is used.
            val planned = repo.getTrips(completed = false).firstOrNull { it.status == "planned" }
            val lastTrip = repo.getTrips(completed = true).firstOrNull()
            journalLine.text = when {
                planned != null ->
                    getString(
                        R.string.almanac_journal_planned,
                        planned.spotNameSnapshot.ifBlank { getString(R.string.unnamed) },
                        java.text.SimpleDateFormat(
                            "M月d日", java.util.Locale.CHINA,
                        ).format(java.util.Date(planned.dateMillis)),
                    )
                // Used only when no planned trip exists; it takes whichever completed trip
                // getTrips returns first.
                lastTrip != null ->
                    getString(
                        R.string.almanac_journal_last,
                        lastTrip.spotNameSnapshot.ifBlank { getString(R.string.unnamed) },
                        java.text.SimpleDateFormat(
                            "M月d日", java.util.Locale.CHINA,
                        ).format(java.util.Date(lastTrip.dateMillis)),
                    )
                else -> getString(R.string.almanac_journal_empty)
            }
        }
    }
}
