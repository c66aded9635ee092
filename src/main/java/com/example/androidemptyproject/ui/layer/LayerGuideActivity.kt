/*
 * The water-layer guide: one row per layer from assets/layers.json (name, depth, the fish that feed
 * there, a hint), with the current solar term's layer marked by the term's name.
 */
package com.example.androidemptyproject.ui.layer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.example.androidemptyproject.R
import com.example.androidemptyproject.ui.widget.PageHeader
import com.example.androidemptyproject.util.SolarTermUtil
import com.example.androidemptyproject.util.readJsonAsset

/**
 * 水层指南。
 */
class LayerGuideActivity : AppCompatActivity() {

    /**
     * These fields are filled from each object in layers.json. name is also what the current solar
     * term's layer is matched against.
     */
    private class Layer(val name: String, val depth: String, val fish: String, val hint: String)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PageHeader.setContent(this, getString(R.string.layer_guide_title))
        /**
         * The solar terms must be loaded before currentTerm is called.
         */
        SolarTermUtil.load(this)
        val term = SolarTermUtil.currentTerm()
        val layers = readJsonAsset<Array<Layer>>("layers.json").toList()
        val rows = findViewById<LinearLayout>(R.id.content)
        layers.forEach { layer ->
            val row = LayoutInflater.from(this).inflate(R.layout.item_layer_row, rows, false)
            row.findViewById<TextView>(R.id.name).text = layer.name
            row.findViewById<TextView>(R.id.depth).text = layer.depth
            row.findViewById<TextView>(R.id.species).text = layer.fish
            row.findViewById<TextView>(R.id.hint).text = layer.hint
            // The match is an exact string comparison. If no layer name equals term.layer, no row
            // is marked; if two layers share that name, both are marked.
            val current = layer.name == term.layer
            row.isSelected = current
            // Every badge gets the term's name, but only the matching row shows it. GONE keeps the
            // hidden badges from taking up space.
            row.findViewById<TextView>(R.id.badge).apply {
                text = term.name
                visibility = if (current) View.VISIBLE else View.GONE
            }
            rows.addView(row)
        }
    }
}
