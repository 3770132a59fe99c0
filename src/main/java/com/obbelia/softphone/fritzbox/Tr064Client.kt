/*
 * Talks TR-064 SOAP to a box over HTTPS and reads its call list and phonebooks, pinning the server
 * certificate by SHA-256 fingerprint instead of CA validation. Each public call first POSTs a SOAP
 * action through soap(), pulls a URL out of the reply with tag(), moves it onto the configured
 * host and port with boxUrl(), then GETs it through request() and hands the body to a parser.
 * request() owns the digest-auth retry and the mapping of TLS and HTTP failures to exceptions. The
 * trust manager and hostname verifier share learnedPin: with no pin, any leaf certificate is
 * accepted and its fingerprint is recorded.
 */
package com.obbelia.softphone.fritzbox

import com.obbelia.softphone.R
import com.obbelia.softphone.data.UserTextException
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLException
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.X509TrustManager

class Tr064Client(
    private val creds: FritzCredentials,
    private val pin: String?,
    private val port: Int = TLS_PORT,
) {
    /**
     * Written from the TLS handshake and read by callers afterwards, so it is volatile; it holds
     * the fingerprint of the last certificate that checkServerTrusted accepted.
     */
    @Volatile
    var learnedPin: String? = null
        private set

    /**
     * Only the leaf certificate is examined; chain, issuer and expiry are not checked.
     */
    private val trustManager = object : X509TrustManager {
        override fun checkClientTrusted(chain: Array<out X509Certificate>?, authType: String?) =
            throw CertificateException("client certificates not used")
        override fun checkServerTrusted(chain: Array<out X509Certificate>?, authType: String?) {
            val leaf = chain?.firstOrNull() ?: throw CertificateException("no certificate")
            val fp = fingerprint(leaf.encoded)
            if (pin != null) {
                // Both sides are compared as strings, so a stored pin must use the same uppercase,
                // colon-separated format that fingerprint() produces.
                if (!MessageDigest.isEqual(fp.toByteArray(), pin.toByteArray())) {
                    throw CertificateException("certificate changed")
                }
            }
            // Set even when the pin matched, so the hostname verifier's fallback to learnedPin
            // compares against the certificate of this very handshake when pin is null.
            learnedPin = fp
        }
        override fun getAcceptedIssuers(): Array<X509Certificate> = emptyArray()
    }
    /**
     * Built once per client and shared by every connection it opens.
     */
    private val sslFactory: SSLSocketFactory = SSLContext.getInstance("TLS")
        .apply { init(null, arrayOf<TrustManager>(trustManager), null) }
        .socketFactory

    fun callList(max: Int = 100): List<CallEntry> {
        val url = tag(
            soap(CONTACT_CONTROL, ONTEL_SERVICE, "GetCallList"),
            "NewCallListURL",
        ) ?: throw UserTextException(R.string.calls_err_no_list_url, detail = "No call list URL")
        // For example, a box URL ending in "/calllist.lua?sid=x" gets "&type=xml&max=100"
        // appended, while one with no query gets "?type=xml&max=100".
        val sep = if ("?" in boxUrl(url)) '&' else '?'
        return CallListParser.parse(request("GET", "${boxUrl(url)}${sep}type=xml&max=$max", emptyMap(), null))
    }

    fun phonebook(): List<BoxContact> {
        // Falls back to phonebook 0 when the box lists no IDs; at most ten phonebooks are read.
        val ids = tag(
            soap(CONTACT_CONTROL, ONTEL_SERVICE, "GetPhonebookList"),
            "NewPhonebookList",
        ).orEmpty().split(',').mapNotNull { it.trim().toIntOrNull() }.ifEmpty { listOf(0) }
        val contacts = ArrayList<BoxContact>()
        for (id in ids.take(10)) {
            val url = tag(
                soap(CONTACT_CONTROL, ONTEL_SERVICE, "GetPhonebook", mapOf("NewPhonebookID" to id.toString())),
                "NewPhonebookURL",
            ) ?: continue
            // Phonebooks whose URL tag is missing or blank are skipped by the continue above
            // instead of failing the whole read.
            contacts += PhonebookParser.parse(request("GET", boxUrl(url), emptyMap(), null))
        }
        // Entries with the same name and number pair keep only their first occurrence; the sort is
        // stable, so equal names stay in phonebook order.
        return contacts.distinctBy { it.name to it.number }
            .sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER) { it.name })
    }

    companion object {
        const val TLS_PORT = 49443
        private const val CONTACT_CONTROL = "/upnp/control/x_contact"
        private const val ONTEL_SERVICE = "urn:dslforum-org:service:X_AVM-DE_OnTel:1"

        /**
         * The 32 digest bytes become 95 characters, such as "0A:FF:…", two hex digits per byte
         * joined by colons.
         */
        fun fingerprint(der: ByteArray): String =
            MessageDigest.getInstance("SHA-256").digest(der)
                .joinToString(":") { "%02X".format(it) }
    }

    /** Rewrite a box-provided URL to our host and port over HTTPS. */
    internal fun boxUrl(fromBox: String): String =
        "https://${creds.host}:$port${URL(fromBox).path}${URL(fromBox).query?.let { "?$it" } ?: ""}"

    /**
     * Argument values are XML-escaped, but argument names and the action are inserted as given;
     * the raw response body is returned.
     */
    private fun soap(control: String, service: String, action: String, args: Map<String, String> = emptyMap()): String {
        val body = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
            "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
            "s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>" +
            "<u:$action xmlns:u=\"$service\">" +
            args.entries.joinToString("") { (k, v) -> "<$k>${Tr064Xml.escape(v)}</$k>" } +
            "</u:$action></s:Body></s:Envelope>"
        val headers = mapOf(
            "SOAPACTION" to "\"$service#$action\"",
            "Content-Type" to "text/xml; charset=\"utf-8\"",
        )
        return request("POST", "https://${creds.host}:$port$control", headers, body)
    }

    /**
     * At most two attempts: the first goes without credentials, a 401 with a parsable challenge
     * builds a digest header for the second, and a second 401 or a 401 without a challenge ends
     * with an authentication error.
     */
    private fun request(method: String, url: String, headers: Map<String, String>, body: String?): String {
        var authorization: String? = null
        repeat(2) { attempt ->
            val conn = URL(url).openConnection() as HttpsURLConnection
            try {
                conn.sslSocketFactory = sslFactory
                // The host name itself is not checked; the session's certificate must match the
                // pin, or the learned fingerprint when there is no pin, and any failure to read it
                // rejects the connection.
                conn.hostnameVerifier = HostnameVerifier { _, session ->
                    val fp = try {
                        fingerprint(session.peerCertificates[0].encoded)
                    } catch (_: Throwable) {
                        null
                    }
                    val expected = pin ?: learnedPin
                    fp != null && expected != null &&
                        MessageDigest.isEqual(fp.toByteArray(), expected.toByteArray())
                }
                // A 3xx reply is not followed and ends up in the else branch as a status error.
                conn.instanceFollowRedirects = false
                conn.requestMethod = method
                conn.connectTimeout = 5000
                conn.readTimeout = 15000
                headers.forEach { (k, v) -> conn.setRequestProperty(k, v) }
                authorization?.let { conn.setRequestProperty("Authorization", it) }
                if (body != null) {
                    conn.doOutput = true
                    // Kotlin's toByteArray() encodes as UTF-8, matching the charset in the
                    // Content-Type header.
                    conn.outputStream.use { it.write(body.toByteArray()) }
                }
                when (val code = conn.responseCode) {
                    HttpURLConnection.HTTP_OK -> return conn.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
                    HttpURLConnection.HTTP_UNAUTHORIZED -> {
                        val challenge = conn.getHeaderField("WWW-Authenticate")
                            ?.let(DigestAuth::parseChallenge)
                        if (attempt == 1 || challenge == null) {
                            throw UserTextException(R.string.calls_err_auth, detail = "TR-064 authentication rejected")
                        }
                        // URL.file is the path plus any query, used as the digest URI.
                        authorization = DigestAuth.authorization(
                            challenge, creds.user, creds.password, method, URL(url).file,
                        )
                    }
                    // A 500 may carry a SOAP fault; if it parses, a Tr064Fault with its code and
                    // description is thrown, otherwise an unreadable error stream becomes an empty
                    // string and a generic status error follows.
                    HttpURLConnection.HTTP_INTERNAL_ERROR -> {
                        val faultBody = runCatching {
                            conn.errorStream?.use { String(it.readBytes(), Charsets.UTF_8) }
                        }.getOrNull().orEmpty()
                        Tr064Xml.fault(faultBody)?.let { (faultCode, description) ->
                            throw Tr064Fault(faultCode, description)
                        }
                        throw UserTextException(R.string.calls_err_status, listOf(code), detail = "TR-064 status $code")
                    }
                    else -> throw UserTextException(R.string.calls_err_status, listOf(code), detail = "TR-064 status $code")
                }
            } catch (e: SSLPeerUnverifiedException) {
                // The hostname verifier rejected the peer: its certificate does not match the pin.
                throw CertificateChangedException(e)
            } catch (e: SSLException) {
                // A rejected certificate with a known pin means the box certificate changed.
                if (pin != null && e.hasCause<CertificateException>()) {
                    throw CertificateChangedException(e)
                }
                // Without a pin the trust manager only throws on an empty chain, so certificate
                // problems there also end up here.
                throw UserTextException(R.string.box_tls_failed, detail = "TR-064 TLS failed", cause = e)
            } finally {
                // Runs after the successful return as well, which is fine because the body has
                // already been read in full.
                conn.disconnect()
            }
        }
        throw UserTextException(R.string.calls_err_no_answer, detail = "TR-064: no response")
    }

    /**
     * Walks the cause chain starting with the exception itself.
     */
    private inline fun <reified T : Throwable> Throwable.hasCause(): Boolean {
        var c: Throwable? = this
        while (c != null) { if (c is T) return true; c = c.cause }
        return false
    }

    /**
     * Takes the first non-greedy match of a tag written exactly as "<name>", so a namespace prefix
     * or attributes keep it from matching; the value is trimmed, unescaped, and null when absent
     * or empty.
     */
    private fun tag(xml: String, name: String) =
        Regex("<${Regex.escape(name)}>(.*?)</${Regex.escape(name)}>", RegexOption.DOT_MATCHES_ALL)
            .find(xml)?.groupValues?.get(1)?.trim()?.let(Tr064Xml::unescape)?.takeIf { it.isNotEmpty() }
}
