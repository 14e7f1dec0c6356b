/*
 * Hosts a DocumentWebFragment under a toolbar with an up arrow. Callers build the launch intent
 * with createOpenIntent. onCreate reads the same extras back and copies them into the fragment's
 * arguments through DocumentWebFragment.newInstance. It adds the fragment only on first creation,
 * and pressing up finishes the activity.
 */
package de.hr.hrradio.commons.document

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import de.hr.hrradio.R

/**
 * Activity to wrap a [DocumentWebFragment]
 */
class DocumentWebActivity : AppCompatActivity() {

    private var webviewUrl: String? = null
    private var sharingUrl: String? = null
    private var showShareAction: Boolean = false
    private var atiSecondLevel: Int? = null
    private var atiSiteId: Int? = null

    private var toolbar: Toolbar? = null

    companion object {

        fun createOpenIntent(
            context: Context,
            webviewUrl: String,
            sharingUrl: String?,
            showShareAction: Boolean,
            atiSecondLvl: Int?,
            atiSiteId: Int?
        ): Intent {
            val i = Intent(context, DocumentWebActivity::class.java)
            // The extra keys here must match the ones read in onCreate.
            i.putExtra("webviewUrl", webviewUrl)
            i.putExtra("sharingUrl", sharingUrl)
            i.putExtra("showShareAction", showShareAction)
            i.putExtra("atiSecondLevel", atiSecondLvl)
            i.putExtra("atiSiteId", atiSiteId)
            return i
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        webviewUrl = intent.getStringExtra("webviewUrl")
        sharingUrl = intent.getStringExtra("sharingUrl")
        // Defaults apply when an extra is absent: the share action stays on, and both tracking ids
        // become 0, also when createOpenIntent received null for them.
        showShareAction = intent.getBooleanExtra("showShareAction", true)
        atiSiteId = intent.getIntExtra("atiSiteId", 0)
        atiSecondLevel = intent.getIntExtra("atiSecondLevel", 0)

        initLayout()
        initToolbar()

        // After recreation the fragment manager restores the existing fragment, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager
                .beginTransaction()
                .add(R.id.fragmentContainerView, createDocumentWebFragment())
                .commit()
        }
    }

    private fun createDocumentWebFragment(): DocumentWebFragment {
        return DocumentWebFragment.newInstance(
            webviewUrl = webviewUrl,
            sharingUrl = sharingUrl,
            showShareAction = showShareAction,
            atiSiteId = atiSiteId,
            atiSecondLevel = atiSecondLevel
        )
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The up arrow enabled in initToolbar closes this document screen and returns to the
            // previous one.
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun initLayout() {
        setContentView(R.layout.activity_document_web)
        toolbar = findViewById(R.id.toolbar)
    }

    private fun initToolbar() {
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        // A blank title leaves the toolbar with only the up arrow and the fragment's menu items.
        title = ""
    }
}
