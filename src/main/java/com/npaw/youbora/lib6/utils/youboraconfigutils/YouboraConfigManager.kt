package com.npaw.youbora.lib6.utils.youboraconfigutils

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.util.Log

import com.google.gson.Gson
import com.npaw.youbora.lib6.plugin.Options

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.nio.charset.Charset

class YouboraConfigManager private constructor() {

    /** The options of youbora  */
    private var options: Options? = null

    /**
     * Gets the config from file and creates an instance of it.
     *
     * @param c the context
     * @return the options
     */
    fun getOptions(c: Context): Options? {
        //Check if the options were loaded
        if (options == null) {
            //Read it from file
            val file = File(c.filesDir, "youbora_options")
            // If the file is missing or unreadable, the defaults below are used.
            if (file.exists()) {
                try {
                    val br = BufferedReader(InputStreamReader(FileInputStream(file)))
                    //It is a one-lined file, so only one line
                    val object_json = br.readLine()
                    br.close()

                    //Creates the bean
                    val gson = Gson()
                    options = gson.fromJson(object_json, Options::class.java)
                    Log.i("YouboraConfigManager", "loaded youbora config from file")
                } catch (e: Exception) {
                    // A read or parse failure is only logged; options stays null and falls back to
                    // defaults.
                    Log.wtf("YouboraConfigManager", "exception when loading config to file: " + e.toString())
                }

            }
        }

        //Check if still null
        if (options == null) {
            //if still null, create a Options instance for the defaults
            options = Options()
        }

        // Never null here, though the declared type still allows it.
        return options
    }

    /**
     * Stores the options to a file
     *
     * @param c the context of the activity
     */
    fun storeOptions(c: Context) {
        //The options must have been loaded or created first
        if (options == null) {
            // Storing before loading would overwrite the saved file with nothing to save.
            throw IllegalStateException("storeOptions called before getOptions")
        }

        //Creates the json
        val gson = Gson()
        val object_json = gson.toJson(options)

        //Writes the json to a file, as persistence
        val file = File(c.filesDir, "youbora_options")
        // A write failure is only logged, so the in-memory options can differ from the file.
        try {
            val fos = FileOutputStream(file)
            fos.write(object_json.toByteArray(Charset.forName("UTF-8")))
            fos.flush()
            fos.close()
            Log.i("YouboraConfigManager", "saved youbora config to file")
        } catch (e: Exception) {
            Log.wtf("YouboraConfigManager", "exception when saving config to file: " + e.toString())
        }

    }

    /**
     * Resets the options to the defaults and stores them
     *
     * @param c the context of the activity
     */
    fun resetOptions(c: Context) {
        //Resets the options
        options = Options()
        // Defaults are written straight to the file, replacing any saved config.
        storeOptions(c)
    }

    fun showResetDialog(c: Context, listener: () -> Unit) {
        val builder = AlertDialog.Builder(c)
        builder.setPositiveButton("Yes") { _, _ ->
            resetOptions(c)
            // The listener runs only after the defaults have been stored.
            listener()
        }
        builder.setNegativeButton("No", null)
        builder.setMessage("Do you want to restore the default Youbora config?")
        builder.setTitle("Restore defaults")
        builder.show()
    }

    fun showConfig(context: Context) {
        val intent = Intent(context, YouboraConfigActivity::class.java)
        // Needed because the context may not be an Activity, for example an application context.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }

    companion object {
        /**
         * Gets the instance.
         *
         * @return the instance
         */
        val instance: YouboraConfigManager
            get() = YouboraConfigManagerHolder.instance
    }

    /**
     * The singleton
     */
    private object YouboraConfigManagerHolder {
        /**
         * Created lazily on first access to instance and shared by all callers.
         */
        val instance = YouboraConfigManager()
    }
}
