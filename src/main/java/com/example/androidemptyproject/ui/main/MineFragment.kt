/*
 * Builds the profile tab, which shows user info, login and logout controls, a solar-term card, a
 * rail of four counts and a two-column grid of tiles that open other screens. onViewCreated binds
 * the views, loads the encyclopedia and solar-term data, and builds the rail labels and the tile
 * grid once. onResume then refreshes the login state, the profile text and the rail numbers each
 * time the tab returns. refreshStats fills the rail by child position, so its counts must stay in
 * the same order as the labels in setupStatRailShell. Login comes back through a result launcher,
 * and logout goes through a confirm dialog that clears UserPrefs.
 */
package com.example.androidemptyproject.ui.main

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.example.androidemptyproject.R
import com.example.androidemptyproject.config.AppConfig
import com.example.androidemptyproject.encyclopedia.EncyclopediaRepository
import com.example.androidemptyproject.ui.fishery.FisheryBookActivity
import com.example.androidemptyproject.ui.journal.MyJournalActivity
import com.example.androidemptyproject.ui.journal.QuizActivity
import com.example.androidemptyproject.ui.journal.StatsActivity
import com.example.androidemptyproject.ui.login.LoginActivity
import com.example.androidemptyproject.ui.mine.AboutActivity
import com.example.androidemptyproject.ui.mine.ArticleListActivity
import com.example.androidemptyproject.ui.mine.BadgeListActivity
import com.example.androidemptyproject.ui.mine.EditProfileBottomSheet
import com.example.androidemptyproject.ui.mine.FaqActivity
import com.example.androidemptyproject.ui.school.FloatNoteListActivity
import com.example.androidemptyproject.ui.webview.WebViewActivity
import com.example.androidemptyproject.ui.widget.TabVisuals
import com.example.androidemptyproject.util.JournalPrefs
import com.example.androidemptyproject.util.SolarTermUtil
import com.example.androidemptyproject.util.UserPrefs
import com.example.androidemptyproject.util.journalRepository
import kotlinx.coroutines.launch

class MineFragment : Fragment() {

    /**
     * These view fields are assigned in onViewCreated, so any method that reads them must run
     * after it, as onResume and the click handlers do.
     */
    private lateinit var tvLoginHint: TextView
    private lateinit var tvNickname: TextView
    private lateinit var tvBio: TextView
    private lateinit var tvTermName: TextView
    private lateinit var tvTermTip: TextView
    private lateinit var btnLogout: TextView
    private lateinit var statRail: LinearLayout
    private lateinit var actionGrid: LinearLayout

    /**
     * The launcher is registered in a property initializer, which runs when the fragment is
     * constructed, as the Activity Result API requires. The state is refreshed only when the
     * result is RESULT_OK and the login extra is true, so a cancelled login changes nothing here.
     */
    private val loginLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK &&
                result.data?.getBooleanExtra(LoginActivity.EXTRA_LOGIN_SUCCESS, false) == true
            ) {
                refreshLoginState()
            }
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_mine, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        TabVisuals.bindBackground(view, R.drawable.bg_tab_mine)
        // SolarTermUtil.load runs before SolarTermUtil.currentTerm() is called further down in
        // this method.
        EncyclopediaRepository.load(requireContext())
        SolarTermUtil.load(requireContext())

        tvLoginHint = view.findViewById(R.id.tv_login_hint)
        tvNickname = view.findViewById(R.id.tv_nickname)
        tvBio = view.findViewById(R.id.tv_bio)
        tvTermName = view.findViewById(R.id.tv_term_name)
        tvTermTip = view.findViewById(R.id.tv_term_tip)
        btnLogout = view.findViewById(R.id.btn_logout)
        statRail = view.findViewById(R.id.stat_rail)
        actionGrid = view.findViewById(R.id.action_grid)

        view.findViewById<View>(R.id.ll_user_info).setOnClickListener { showEditProfile() }
        // The hint works as a toggle: a logged-in user gets the logout confirmation, and everyone
        // else is sent to login.
        tvLoginHint.setOnClickListener {
            if (UserPrefs.isLoggedIn()) showLogoutConfirm() else goLogin()
        }
        btnLogout.setOnClickListener { showLogoutConfirm() }

        view.findViewById<TextView>(R.id.link_faq).setOnClickListener {
            startActivity(Intent(requireContext(), FaqActivity::class.java))
        }
        view.findViewById<TextView>(R.id.link_about).setOnClickListener {
            startActivity(Intent(requireContext(), AboutActivity::class.java))
        }
        view.findViewById<TextView>(R.id.link_privacy).setOnClickListener {
            WebViewActivity.start(
                requireContext(),
                AppConfig.PRIVACY_POLICY_URL,
                getString(R.string.privacy_policy_title)
            )
        }
        view.findViewById<TextView>(R.id.link_agreement).setOnClickListener {
            WebViewActivity.start(
                requireContext(),
                AppConfig.USER_AGREEMENT_URL,
                getString(R.string.user_agreement_title)
            )
        }

        val term = SolarTermUtil.currentTerm()
        // The current term's name is placed into the passport format string, and its tip is shown
        // below it unchanged.
        tvTermName.text = getString(R.string.mine_term_passport_fmt, term.name)
        tvTermTip.text = term.tip

        // Only the rail labels are built here; the numbers are filled in later by refreshStats
        // from onResume.
        setupStatRailShell()
        setupActionTiles()
    }

    /**
     * removeAllViews makes the rebuild idempotent if the view is created again. Each child is
     * tagged with its label resource id, and its position in this list fixes which count
     * refreshStats writes into it.
     */
    private fun setupStatRailShell() {
        statRail.removeAllViews()
        listOf(
            R.string.mine_stat_read,
            R.string.mine_stat_trips,
            R.string.mine_stat_paths,
            R.string.mine_stat_species,
        ).forEach { labelRes ->
            val item = layoutInflater.inflate(R.layout.view_mine_stat_rail_item, statRail, false)
            item.findViewById<TextView>(R.id.stat_label).setText(labelRes)
            item.tag = labelRes
            statRail.addView(item)
        }
    }

    /**
     * Holds one grid entry: icon and text resource ids, plus the click action run when the tile is
     * tapped.
     */
    private data class Tile(
        val icon: Int,
        val titleRes: Int,
        val subtitleRes: Int,
        val action: () -> Unit,
    )

    /**
     * The ten tiles are split into rows of two, giving five rows, and every row except the last
     * gets an 8dp bottom gap. At a density of 2.75, for example, gap is (8 * 2.75).toInt() = 22
     * px, applied to rows 0 through 3.
     */
    private fun setupActionTiles() {
        val tiles = listOf(
            Tile(R.drawable.ic_mine_journal, R.string.mine_action_fishery, R.string.mine_action_fishery_sub) {
                startActivity(FisheryBookActivity.intent(requireContext()))
            },
            Tile(R.drawable.ic_plan_spot, R.string.mine_action_spot, R.string.mine_action_spot_sub) {
                (activity as? MainActivity)?.switchToTab(R.id.tab_discover)
            },
            Tile(R.drawable.ic_plan_time, R.string.mine_action_quiz, R.string.mine_action_quiz_sub) {
                startActivity(Intent(requireContext(), QuizActivity::class.java))
            },
            Tile(R.drawable.ic_mine_float, R.string.mine_action_float, R.string.mine_action_float_sub) {
                startActivity(Intent(requireContext(), FloatNoteListActivity::class.java))
            },
            Tile(R.drawable.ic_mine_fav, R.string.mine_action_fav, R.string.mine_action_fav_sub) {
                startActivity(ArticleListActivity.intent(requireContext(), "fav"))
            },
            Tile(R.drawable.ic_mine_read, R.string.mine_action_read, R.string.mine_action_read_sub) {
                startActivity(ArticleListActivity.intent(requireContext(), "read"))
            },
            Tile(R.drawable.ic_mine_badge, R.string.mine_action_badge, R.string.mine_action_badge_sub) {
                startActivity(Intent(requireContext(), BadgeListActivity::class.java))
            },
            Tile(R.drawable.img_almanac_icon_fish, R.string.mine_action_stats, R.string.mine_action_stats_sub) {
                startActivity(Intent(requireContext(), StatsActivity::class.java))
            },
            Tile(R.drawable.ic_mine_journal, R.string.mine_action_journal, R.string.mine_action_journal_sub) {
                startActivity(Intent(requireContext(), MyJournalActivity::class.java))
            },
            Tile(R.drawable.ic_mine_profile, R.string.mine_action_profile, R.string.mine_action_profile_sub) {
                showEditProfile()
            },
        )

        actionGrid.removeAllViews()
        val inflater = LayoutInflater.from(requireContext())
        val gap = (8 * resources.displayMetrics.density).toInt()
        tiles.chunked(2).forEachIndexed { rowIndex, rowTiles ->
            val row = LinearLayout(requireContext()).apply {
                orientation = LinearLayout.HORIZONTAL
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                ).apply {
                    // tiles.chunked(2) is recomputed here, and its lastIndex is 4 for ten tiles,
                    // so only rowIndex 4 gets no bottom margin.
                    if (rowIndex < tiles.chunked(2).lastIndex) bottomMargin = gap
                }
            }
            rowTiles.forEach { tile ->
                val tileView = inflater.inflate(R.layout.item_mine_action_tile, row, false)
                // Zero width with weight 1 gives each tile an equal share of the row, whatever the
                // width of its content.
                tileView.layoutParams = LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    1f,
                )
                tileView.findViewById<ImageView>(R.id.icon).setImageResource(tile.icon)
                tileView.findViewById<TextView>(R.id.title).setText(tile.titleRes)
                tileView.findViewById<TextView>(R.id.subtitle).setText(tile.subtitleRes)
                tileView.setOnClickListener { tile.action() }
                row.addView(tileView)
            }
            // Pad a half-filled row so the single tile keeps half the width
            if (rowTiles.size == 1) {
                row.addView(
                    View(requireContext()).apply {
                        // This spacer has zero size but weight 1, so it takes the empty half of
                        // the row.
                        layoutParams = LinearLayout.LayoutParams(0, 0, 1f)
                    }
                )
            }
            actionGrid.addView(row)
        }
    }

    /**
     * The refresh runs on every resume, so changes made in the screens the tiles open show up when
     * the user comes back.
     */
    override fun onResume() {
        super.onResume()
        refreshLoginState()
        refreshProfile()
        refreshStats()
    }

    private fun refreshProfile() {
        // A blank nickname falls back to the default name, and a blank bio falls back to the
        // profile tile's subtitle string.
        tvNickname.text = JournalPrefs.nickname.ifBlank { getString(R.string.default_nickname) }
        tvBio.text = JournalPrefs.bio.ifBlank { getString(R.string.mine_action_profile_sub) }
    }

    private fun refreshStats() {
        // The queries run in a coroutine on lifecycleScope, and the rail is updated once all four
        // counts have been read.
        lifecycleScope.launch {
            val repo = requireContext().journalRepository()
            val reading = repo.readCount()
            val trips = repo.getTrips(true).size
            val paths = repo.pathExamDao().getAll().size
            val species = repo.speciesCheckDao().count()
            // The counts line up with the rail labels: read, trips, paths, species. If readCount
            // is 3, child 0 shows "3".
            val counts = listOf(reading, trips, paths, species)
            // The loop walks the rail's children; any child with no matching count shows "0"
            // through getOrNull.
            for (index in 0 until statRail.childCount) {
                statRail.getChildAt(index)
                    .findViewById<TextView>(R.id.stat_num)
                    .text = counts.getOrNull(index)?.toString() ?: "0"
            }
        }
    }

    private fun showEditProfile() {
        // refreshProfile is passed as the callback, so the nickname and bio text update when the
        // sheet invokes it.
        EditProfileBottomSheet.show(this) { refreshProfile() }
    }

    private fun refreshLoginState() {
        // The method returns early when the fragment is not added, because getString needs an
        // attached context.
        if (!isAdded) return
        // When logged in, the hint shows the logout text and the logout button is visible; when
        // logged out, the hint invites login and the button is removed from layout with GONE.
        if (UserPrefs.isLoggedIn()) {
            tvLoginHint.text = getString(R.string.mine_logout)
            btnLogout.visibility = View.VISIBLE
        } else {
            tvLoginHint.text = getString(R.string.mine_login_now)
            btnLogout.visibility = View.GONE
        }
    }

    private fun goLogin() {
        loginLauncher.launch(Intent(requireContext(), LoginActivity::class.java))
    }

    private fun showLogoutConfirm() {
        // Confirming clears UserPrefs, updates the login controls and shows a toast. The negative
        // button has a null listener, so it only dismisses the dialog.
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.mine_logout_confirm_title)
            .setMessage(R.string.mine_logout_confirm_message)
            .setPositiveButton(R.string.common_confirm) { _, _ ->
                UserPrefs.clear()
                refreshLoginState()
                Toast.makeText(requireContext(), R.string.mine_logout_done, Toast.LENGTH_SHORT).show()
            }
            .setNegativeButton(R.string.common_cancel, null)
            .show()
    }
}
