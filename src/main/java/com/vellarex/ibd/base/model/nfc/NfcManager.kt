/*
 * Wraps NfcAdapter for one activity. A tag arrives either through foreground dispatch, which
 * redelivers an intent that the activity passes to onNewIntent, or through reader mode; both paths
 * end in callbackTag. That method stores the tag id and historical bytes, requires IsoDep,
 * connects, and reports through the two abstract callbacks that a subclass implements. After a
 * successful connect, requestCommand sends raw commands through transceive. releaseNfc closes the
 * connection and drops the adapter.
 */
package com.vellarex.ibd.base.model.nfc

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.content.IntentFilter
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.IsoDep
import android.nfc.tech.NfcA
import android.nfc.tech.NfcB
import android.nfc.tech.NfcF
import android.nfc.tech.NfcV
import android.provider.Settings

abstract class NfcManager(activity: Activity){
    private val TAG = "NfcManager"

    /**
     * Timeout in milliseconds (5000), applied to IsoDep in callbackTag before connecting.
     */
    private var TIMEOUT = 5 * 1000
    private var mActivity: Activity? = null
    /**
     * Batch responses are appended here across every requestCommand(list) call, and the list
     * itself is returned; two calls of two commands each yield four entries.
     */
    private var commandBack = arrayListOf<ByteArray>()

    var tagId: ByteArray? = null //卡片id
    /**
     * Starts empty; callbackTag sets it to the IsoDep historical bytes, or null when the tag has
     * no IsoDep.
     */
    var ats: ByteArray? = byteArrayOf() //UL卡没有响应

    var atqa: ByteArray? = null
    var sak: Short? = null


    private var isoDep : IsoDep? = null
    private var nfca : NfcA? = null


    /**
     * Each inner array must be fully matched, and any one of them suffices, so a tag offering any
     * single listed tech is dispatched.
     */
    private val TECHLISTS = arrayOf(arrayOf(IsoDep::class.java.name), //0
        arrayOf(NfcA::class.java.name), //1
        arrayOf(NfcB::class.java.name), //2
        arrayOf(NfcV::class.java.name), //3
        arrayOf(NfcF::class.java.name), //4
        arrayOf(android.nfc.tech.Ndef::class.java.name), //5
        arrayOf(android.nfc.tech.NdefFormatable::class.java.name)) //6

    private val FILTERS = arrayOf(
        IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED, "*/*"))


    private var mPendingIntent: PendingIntent? = null
    private var mNfcAdapter: NfcAdapter? = null

    init {
        mActivity = activity
        mNfcAdapter = NfcAdapter.getDefaultAdapter(mActivity)
        // SINGLE_TOP sends the intent to the existing activity's onNewIntent instead of creating a
        // new instance; FLAG_MUTABLE lets the system attach the tag extras.
        mPendingIntent = PendingIntent.getActivity(mActivity, 0,
            Intent(mActivity, activity::class.java).addFlags(
                Intent.FLAG_ACTIVITY_SINGLE_TOP),
            PendingIntent.FLAG_MUTABLE)
    }

    fun isHasNfc():Boolean{
        return mNfcAdapter != null
    }

    fun isNfcEnabled():Boolean{
        // Precondition: isHasNfc() is true, because the adapter is asserted non-null.
        return mNfcAdapter!!.isEnabled
    }

    fun enableForegroundDispatch(){
        if (isHasNfc()) {
            if (mNfcAdapter!!.isEnabled()) {
                mNfcAdapter?.let {
                    it.enableForegroundDispatch(mActivity, mPendingIntent, FILTERS, TECHLISTS)
                }

            } else {
                // When NFC is off, this opens the system NFC settings without enabling dispatch,
                // so the caller has to call again later.
                val intent = Intent(Settings.ACTION_NFC_SETTINGS)
                mActivity?.let {
                    it.startActivity(intent)
                }
            }
        }
    }

    fun disableForegroundDispatch(){
        if (isHasNfc()) {
            mNfcAdapter?.let {
                it.disableForegroundDispatch(mActivity)
            }
        }
    }

    fun enableReaderMode(){
        if (isHasNfc()) {
            if (mNfcAdapter!!.isEnabled()) {
                mNfcAdapter?.let {
                    // Reader-mode callbacks arrive off the main thread, so callbackTag is posted
                    // to the UI thread. When NFC is disabled, this method does nothing.
                    it.enableReaderMode(mActivity, {
                        mActivity?.let { activity ->
                            activity.runOnUiThread{ callbackTag(tag = it)}
                        }
                    },NfcAdapter.FLAG_READER_NFC_A or NfcAdapter.FLAG_READER_NFC_B
                            or NfcAdapter.FLAG_READER_NFC_F or NfcAdapter.FLAG_READER_NFC_V
                            or NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK,null)
                }

            }
        }
    }

    fun disableReaderMode(){
        if (isHasNfc()) {
            mNfcAdapter?.let {
                it.disableReaderMode(mActivity)
            }
        }
    }

    /**
     * Afterwards isHasNfc() is false, so the enable and disable methods do nothing.
     */
    fun releaseNfc(){
        nfcClose()
        mNfcAdapter = null
    }



    private fun callbackTag(tag: Tag?) {
        // tagId is stored before the IsoDep check, so it is set even for an unsupported card.
        tagId = tag?.id
        isoDep = IsoDep.get(tag)
        isoDep?.timeout = TIMEOUT
        ats = isoDep?.historicalBytes

        if (isoDep == null){
            nfcErrorCallback("不支持此卡片")
            return
        }

        nfcConnect()
        // When connect throws, nfcErrorCallback runs first and then this reports false.
        nfcIsReadyCallback(isNfcConnected())
    }


    fun onNewIntent(intent: Intent?) {

        // Only ACTION_TECH_DISCOVERED intents are handled; any other intent is ignored.
        if (NfcAdapter.ACTION_TECH_DISCOVERED == intent?.action ||NfcAdapter.ACTION_TECH_DISCOVERED == intent?.action) {
            val tag: Tag? = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG)
            callbackTag(tag)

        }

    }

    /**
     * Commands are sent in order. Null responses are skipped, so result positions can drift from
     * the command positions.
     */
    fun requestCommand(bytes: ArrayList<ByteArray>): ArrayList<ByteArray> {

        for (it in bytes){

            val byteArray = transceive(it)

            byteArray?.let { byte ->
                commandBack.add(byte)
            }

        }

        return commandBack
    }

    fun requestCommand(byte: ByteArray): ByteArray? {
        return transceive(byte)
    }




    /**
     * NFC连接
     */
    private fun nfcConnect(){
        try {
            isoDep?.let { isoDep ->
                if (!isoDep.isConnected) {
                    isoDep.connect()
                }
                // Returning here means NfcA is only tried when isoDep is null.
                return
            }

            nfca?.let { nfca ->
                if (!nfca.isConnected) {
                    nfca.connect()
                }
            }
        }catch (e:Exception){
            // Connect failures are reported through the callback rather than thrown.
            nfcErrorCallback(e.message)
        }

    }

    /**
     * NFC关闭
     */
    private fun nfcClose(){
        try {
            isoDep?.let { isoDep ->
                isoDep.close()
            }

            nfca?.let { nfca ->
                nfca.close()
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    fun isNfcConnected():Boolean{
        try {
            // IsoDep takes precedence, and NfcA is checked only when isoDep is null.
            isoDep?.let { isoDep ->
                return isoDep.isConnected
            }

            nfca?.let { nfca ->
                return nfca.isConnected
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
        return false
    }


    /**
     * NFC指令传输
     */
    private fun transceive(bytes: ByteArray):ByteArray?{
        // Returns null when nothing is connected; if both are connected, the NfcA response
        // overwrites the IsoDep one. IOExceptions from transceive propagate to the requestCommand
        // caller.
        var byte: ByteArray? = null
        isoDep?.let { isoDep ->
            if (isoDep.isConnected) {
                byte = isoDep.transceive(bytes)
            }

        }
        nfca?.let { nfca ->
            if (nfca.isConnected) {
                byte = nfca.transceive(bytes)
            }
        }

        return byte
    }

    /**
     * Receives either a fixed unsupported-card message or an exception's message, which may be
     * null.
     */
    protected abstract fun nfcErrorCallback(error: String?) //返回错误信息

    protected abstract fun nfcIsReadyCallback(isReady: Boolean) //卡片是否连接成功

}
