/*
 * Serves many unrelated roles, one per constructor, and records the role in kind. Each role reuses
 * primary, secondary and tertiary for its own data. The roles are: a named linked list printed by
 * toString, time-indexed subtitle cues, a line reader that skips blank lines, an RSA key pair in
 * AndroidKeyStore that wraps AES keys, loudness-codec tracking, extractor selection for a media
 * stream, callbacks for secure-storage setup and migration, and AES key builders. A method only
 * works on an instance whose slots hold the types it casts to; otherwise a ClassCastException is
 * thrown. The kind field is read only by h, onSuccess and toString.
 */
package app.dispatch;

import android.app.Activity;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.LoudnessCodecController;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.security.auth.x500.X500Principal;

// 多兿構造混合所有類及之構造函式合為一類以應之
public class MultiTypeHolder implements
        v1.d_2,
        F1.C_2,
        I4.m_2,
        J4.a_2,
        M.h_2,
        X4.c_2 {
    
    /**
     * Set once by a constructor. Constructors that take an explicit kind store the caller's value
     * unchecked, and it then picks the branch in h, onSuccess and toString.
     */
    public final int kind;
    
    /**
     * What each slot holds depends on the constructor that built the instance; see each
     * constructor.
     */
    public Object primary, secondary, tertiary;

    /**
     * Leaves all slots null. Kind 21 instances act as list nodes: primary holds a name, secondary
     * a value and tertiary the next node.
     */
    public MultiTypeHolder(int kind) {
        this.kind = kind;
    }

    /**
     * Stores the objects in argument order; kind tells later branches how to read them.
     */
    public MultiTypeHolder(Object o1, Object o2, Object o3, int kind) {
        this.kind = kind;
        primary = o1;
        secondary = o2;
        tertiary = o3;
    }

    /**
     * The boolean only selects this overload. The objects are rotated, so o1 goes to tertiary, o2
     * to primary and o3 to secondary. onSuccess kind 10 depends on this layout: storage in
     * tertiary, preferences in primary, callback in secondary.
     */
    public MultiTypeHolder(Object o1, Object o2, Object o3, int kind, boolean z) {
        this.kind = kind;
        tertiary = o1;
        primary = o2;
        secondary = o3;
    }

    /**
     * Works on a kind 22 list whose tertiary is the tail. The old tail's link is set before
     * tertiary moves, so the chain from the head in secondary stays unbroken. The head itself
     * holds no entry, and toString starts after it.
     */
    public void appendNode(Object o, String name) {
        MultiTypeHolder curr = (MultiTypeHolder) tertiary;
        MultiTypeHolder newTail = new MultiTypeHolder(21);
        curr.tertiary = newTail;
        tertiary = newTail;
        newTail.secondary = o;
        newTail.primary = name;
    }

    /**
     * Reads the view from the RecyclerView stored in primary's a field; index follows
     * RecyclerView.getChildAt.
     */
    public View getChildAt2(int index) {

        return ((RecyclerView) ((B0.m_2) primary).a).getChildAt(index);
    }

    public int getChildCount2() {

        return ((RecyclerView) ((B0.m_2) primary).a).getChildCount();
    }

    /**
     * Kinds 22 and 25 start an empty named list whose head and tail are the same sentinel node, so
     * appendNode and toString work immediately. Every other kind instead stores in primary a
     * format built from "video/mp2t" and the given name; b sends it to the output, and a may
     * replace it.
     */
    public MultiTypeHolder(String name, int kind) {
        this.kind = kind;

        switch (kind) {
            case 22 -> {
                MultiTypeHolder head = new MultiTypeHolder(21);
                secondary = head;
                tertiary = head;
                primary = name;
            }
            case 25 -> {
                com.google.android.gms.internal.play_billing.i_2 head = new com.google.android.gms.internal.play_billing.i_2();
                secondary = head;
                tertiary = head;
                primary = name;
            }
            default -> {
                t0.n_2 n = new t0.n_2();
                n.l = t0.D_2.n("video/mp2t");
                n.m = t0.D_2.n(name);
                primary = new t0.o_2(n);
            }
        }
    }

    /**
     * Flattens each cue's b and c into secondary as pairs, so cue i spans secondary[2i] inclusive
     * to secondary[2i+1] exclusive, as j reads them. tertiary holds the same numbers sorted, and
     * l, e and c use it. For example, cues [0,5) and [2,3) give secondary {0,5,2,3} and tertiary
     * {0,2,3,5}.
     */
    public MultiTypeHolder(ArrayList list) {
        kind = 6;
        primary = Collections.unmodifiableList(new ArrayList<>(list));
        secondary = new long[list.size() * 2];
        for (int i = 0; i < list.size(); i++) {
            E1.c_2 item = (E1.c_2) list.get(i);
            ((long[]) secondary)[i * 2] = item.b;
            ((long[]) secondary)[i * 2 + 1] = item.c;
        }

        long[] cuesAfterThumnail = (long[]) secondary;
        // Sorting a copy keeps secondary in cue order, so the pairs that j reads stay aligned with
        // primary.
        long[] sortedCuesAfterThumbnail = Arrays.copyOf(cuesAfterThumnail, cuesAfterThumnail.length);
        tertiary = sortedCuesAfterThumbnail;
        Arrays.sort(sortedCuesAfterThumbnail);
    }

    /**
     * Holds a name, headers and a body; toString prints the name as url.
     */
    public MultiTypeHolder(String name, Map headers, byte[] body) {
        kind = 19;
        primary = name;
        secondary = body;
        tertiary = headers;
    }

    public MultiTypeHolder(B0.m_2 wrapper) {
        kind = 18;
        primary = wrapper;
        secondary = new D0.m_2();
        tertiary = new ArrayList<>();
    }

    /**
     * Reads the d field of the input last set by extractSamples; returns -1 before the first call.
     */
    public long getPosition() {
        Y0.m_2 input = (Y0.m_2) tertiary;
        if (input != null) {
            return input.d;
        }
        return -1L;
    }

    /**
     * RSA with PKCS#1 padding from the named provider. d wraps with it and o unwraps with it.
     */
    public Cipher createRsaCipher() throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException {
        return Cipher.getInstance("RSA/ECB/PKCS1Padding", "AndroidKeyStoreBCWorkaround");
    }

    /**
     * Starts with an empty codec set in primary and no controller in tertiary, the state that
     * createLoudnessController and removeMediaCodec expect.
     */
    public MultiTypeHolder() {
        kind = 13;
        secondary = J0.j_2.a;
        primary = new HashSet<>();
    }

    /**
     * Counts the sorted event times: two per cue, duplicates included.
     */
    @Override
    public int l() {

        return ((long[]) tertiary).length;
    }

    /**
     * Both bounds go through h7.h_2.i before the read; valid indexes run from 0 to l()-1.
     */
    @Override
    public long e(int index) {

        h7.h_2.i(index >= 0);
        h7.h_2.i(index < ((long[]) tertiary).length);
        return ((long[]) tertiary)[index];
    }

    /**
     * The index from the search helper is used as is, unless it is at or past the end of the
     * sorted times; then the result is -1.
     */
    @Override
    public int c(long presentationTimeUs) {

        int index = w0.C_2.b(((long[]) tertiary), presentationTimeUs, false);
        return index < ((long[]) tertiary).length ? index : -1;
    }

    @Override
    public Object m() {

        return null;
    }

    @Override
    public Cipher n(Context context) {
        return null;
    }

    @Override
    public Uri f() {
        return (Uri) primary;
    }

    @Override
    public Uri i() {
        return (Uri) tertiary;
    }

    @Override
    public ClipDescription getDescription() {
        return (ClipDescription) secondary;
    }

    @Override
    public String x() {
        return (String) secondary;
    }

    /**
     * Holds the context only through a WeakReference. Registers secondary as a device-id change
     * listener, with its callbacks run through an executor built from a handler that rb supplies.
     */
    public MultiTypeHolder(Q_2 rb, Context context) {
        kind = 1;
        tertiary = rb;
        primary = new WeakReference<>(context);
        secondary = new O_2(this);
        w0.A_2 handler = rb.w.a(rb.u, null);
        context.registerDeviceIdChangeListener(
                new P_2(handler, 0),
                (O_2) secondary);
    }

    /**
     * Consumes the line buffered in tertiary and clears it, so the next call reads a new line. At
     * end of input it throws NoSuchElementException.
     */
    public String nextLine() throws IOException {
        if (!hasNextLine()) {
            throw new NoSuchElementException();
        }

        String result = (String) tertiary;
        tertiary = null;
        return result;
    }

    /**
     * Fills tertiary only when it is empty. Queued lines in secondary come first and are used as
     * stored. Otherwise lines are read from the reader, trimmed, and blank ones skipped: reading "
     * ", "" and " a " leaves "a". Repeated calls without nextLine return true without reading.
     */
    public boolean hasNextLine() throws IOException {
        ArrayDeque<String> pendingLines = (ArrayDeque<String>) secondary;
        if ((String) tertiary == null) {
            if (pendingLines.isEmpty()) {
                String actual;
                do {
                    tertiary = ((BufferedReader) primary).readLine();
                    if ((String) tertiary == null) {
                        return false;
                    }
                    actual = ((String) tertiary).trim();
                    tertiary = actual;
                } while (actual.isEmpty());
            } else {
                tertiary = (String) pendingLines.poll();
            }
        }

        return true;
    }

    /**
     * Writes one batch as a single sample. timeUs is adjuster.c plus adjuster.b, or adjuster.d()
     * when c equals the marker -9223372036854775807. If timeUs or adjuster.b equals that marker,
     * nothing is written for the batch.
     */
    @Override
    public void a(w0.p_2 readingBatch) {
        ((w0.B_2) secondary).getClass();
        w0.B_2 adjuster = (w0.B_2) secondary;
        long timeUs;
        synchronized (adjuster) {
            long lastTimeUs = adjuster.c;
            timeUs = lastTimeUs != -9223372036854775807L ? lastTimeUs + adjuster.b : adjuster.d();
        }
        long durationUs;
        synchronized (adjuster) {
            durationUs = adjuster.b;
        }
        if (timeUs != -9223372036854775807L && durationUs != -9223372036854775807L) {
            t0.o_2 format = (t0.o_2) primary;
            // When adjuster.b differs from the format's current value, primary is replaced by a
            // copy carrying the new value. The copy reaches the output before any sample data of
            // this batch.
            if (durationUs != format.s) {
                t0.n_2 builder = format.a();
                builder.r = durationUs;
                t0.o_2 updatedFormat = new t0.o_2(builder);
                primary = updatedFormat;
                ((Y0.J_2) tertiary)
                        .c(updatedFormat);
            }

            // The whole readable size of the batch is written, then committed as one sample at
            // timeUs with that same size.
            int batchSize = readingBatch.a();
            ((Y0.J_2) tertiary).a(batchSize, readingBatch);
            ((Y0.J_2) tertiary).b(timeUs, 1, batchSize, 0, null);
        }
    }

    /**
     * Must run before a, because a writes to the track output stored in tertiary. The id generator
     * is advanced and its c value names the track. The format held in primary is sent first.
     */
    @Override
    public void b(w0.B_2 timestampAdjuster, Y0.r extractorOutput, F1.I_2 idGenerator) {
        secondary = timestampAdjuster;
        idGenerator.a();
        idGenerator.c();
        Y0.J_2 output = extractorOutput.y(idGenerator.c, 5);
        tertiary = output;
        output.c((t0.o_2) primary);
    }

    @Override
    public void g() {
        // Intentionally empty.
    }

    /**
     * Stores the latest callback per activity under the lock, and returns early when it equals the
     * stored one, so listeners only see changes. Listeners whose a field equals the activity are
     * updated and notified after the lock is released. Weak keys let entries go once an activity
     * is collected.
     */
    public void registerActivityCallback(Activity activity, a2.l_2 JetpackActivityCallback) {
        WeakHashMap lastValues = (WeakHashMap) tertiary;
        ReentrantLock lock = (ReentrantLock) secondary;
        lock.lock();
        try {
            if (JetpackActivityCallback.equals((a2.l_2) lastValues.get(activity))) {
                return;
            }
            lastValues.put(activity, JetpackActivityCallback);
        } finally {
            lock.unlock();
        }
        for (d2.l_2 listener : (CopyOnWriteArrayList<d2.l_2>) ((d2.m_2) ((x3.i_2) primary).b).b) {
            if (!listener.a.equals(activity)) {
                continue;
            }
            listener.c = JetpackActivityCallback;
            listener.b.accept(JetpackActivityCallback);
        }
    }

    public AlgorithmParameterSpec getNullParameterSpec() {
        return null;
    }

    /**
     * The key pair is stored under the alias in primary, for encryption and decryption with PKCS#1
     * padding. Its certificate has subject CN=<alias>, serial number 1, and is valid from start to
     * end.
     */
    public KeyGenParameterSpec buildKeyParameterSpec(Calendar start, Calendar end) {
        return new KeyGenParameterSpec.Builder((String) primary, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setCertificateSubject(new X500Principal("CN=" + primary))
                .setDigests(KeyProperties.DIGEST_SHA256)
                .setBlockModes(KeyProperties.BLOCK_MODE_ECB)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                .setCertificateSerialNumber(BigInteger.valueOf(1))
                .setCertificateNotBefore(start.getTime())
                .setCertificateNotAfter(end.getTime())
                .build();
    }

    /**
     * setLocale reads secondary as a Context, so this works on kind 14 instances; the context
     * parameter itself is not read. The finally block restores the previous locale even when
     * generation throws.
     */
    public void generateKeyPair(Context context) throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException {
        // The key pair is generated under an English locale; the previous locale is restored afterwards.
        final Locale defaultLocale = Locale.getDefault();
        try {
            setLocale(Locale.ENGLISH);

            Calendar start = Calendar.getInstance();
            Calendar end = Calendar.getInstance();
            // The certificate ends 25 years after the moment of generation: generated in year Y,
            // it expires at the same instant in Y+25.
            end.add(Calendar.YEAR, 25);

            KeyPairGenerator kpGenerator = KeyPairGenerator.getInstance(
                    KeyProperties.KEY_ALGORITHM_RSA,
                    "AndroidKeyStore");

            KeyGenParameterSpec parameterSpec = buildKeyParameterSpec(start, end);

            kpGenerator.initialize(parameterSpec);
            kpGenerator.generateKeyPair();
        } finally {
            setLocale(defaultLocale);
        }
    }

    /**
     * Returns each instance to the pool in primary, scanning only the filled slots. An instance
     * already there throws IllegalStateException, and the list is then not cleared. When the pool
     * array is full, further instances are neither stored nor reported.
     */
    public void recycleInstances(ArrayList POJOFactoryList) {
        for (int i = 0, size = POJOFactoryList.size(); i < size; i++) {
            M1.a_2 instance = (M1.a_2) POJOFactoryList.get(i);
            instance.getClass();
            Z2.J_2 pool = (Z2.J_2) primary;
            Object[] pooled = (Object[]) pool.c;
            int pooledCount = pool.b;
            for (int j = 0; j < pooledCount; j++) {
                if (pooled[j] == instance) {
                    throw new IllegalStateException("Already in the pool!");
                }
            }
            int poolSize = pool.b;
            if (poolSize < pooled.length) {
                pooled[poolSize] = instance;
                pool.b = poolSize + 1;
            }
        }
        POJOFactoryList.clear();
    }

    public int findPositionOffset(int position, int start) {
        ArrayList postponed = (ArrayList) tertiary;
        int size = postponed.size();
        for (; start < size; start++) {
            ((M1.a_2) postponed.get(start)).getClass();
        }
        return position;
    }

    /**
     * Removes the mapping for key from primary, then decrements, under that state's own lock, the
     * d counter of the state that tertiary's q map holds for the removed value. A key with no
     * mapping ends in a NullPointerException from getClass.
     */
    public void release(U0.a_2 key) {
        B0.n_2 value = (B0.n_2) ((HashMap) primary).remove(key);
        value.getClass();
        i_2 state = (i_2) ((j_2) tertiary).q.get(value);
        if (state != null) {
            synchronized (state) {
                state.d--;
            }
        }
    }

    /**
     * Any previous controller is closed first, so each holder has at most one open. Codecs the new
     * controller rejects are dropped from the set, so removeMediaCodec never forwards them.
     */
    public void createLoudnessController(int audioSessionId) {
        // Create a new controller for the audio session and add the tracked codecs,
        // dropping those the controller does not accept.
        LoudnessCodecController controller = (LoudnessCodecController) tertiary;
        if (controller != null) {
            controller.close();
            tertiary = null;
        }
        controller = F5.a_2.b(audioSessionId, new J0.i_2(this));
        tertiary = controller;
        Iterator iterator = ((HashSet) primary).iterator();
        while (iterator.hasNext()) {
            if (!controller.addMediaCodec((MediaCodec) iterator.next())) {
                iterator.remove();
            }
        }
    }

    /**
     * The resulting array holds the given elements in order, followed by the two new objects,
     * which are also kept in secondary and tertiary. A length-n input gives n+2 entries: 2
     * elements give 4.
     */
    public MultiTypeHolder(u0.k[] PlayerList) {
        kind = 3;
        C0.U_2 self = new C0.U_2();
        u0.q_2 indexToElevationListener = new u0.q_2();
        indexToElevationListener.c = 1.0F;
        indexToElevationListener.d = 1.0F;
        u0.h_2 botton = u0.h_2.e;
        indexToElevationListener.e = botton;
        indexToElevationListener.f = botton;
        indexToElevationListener.g = botton;
        indexToElevationListener.h = botton;
        indexToElevationListener.l = indexToElevationListener.k_2 = u0.k.a;
        indexToElevationListener.b = -1;
        u0.k[] activityCallbacks = new u0.k[PlayerList.length + 2];
        primary = activityCallbacks;
        System.arraycopy(PlayerList, 0, activityCallbacks, 0, PlayerList.length);
        secondary = self;
        tertiary = indexToElevationListener;
        activityCallbacks[PlayerList.length] = self;
        activityCallbacks[PlayerList.length + 1] = indexToElevationListener;
    }

    /**
     * Sets the process default locale and applies it to the configuration of secondary's
     * resources; the context returned by createConfigurationContext is not kept.
     */
    public void setLocale(Locale locale) {
        Locale.setDefault(locale);
        Context contextPort = (Context) secondary;
        Resources res = contextPort.getResources();
        Configuration conf = res.getConfiguration();
        conf.setLocale(locale);
        contextPort.createConfigurationContext(conf);
    }

    /**
     * The controller is told only when the codec was in the set and a controller exists.
     */
    public void removeMediaCodec(MediaCodec mediaCodec) {
        if (((HashSet<MediaCodec>) primary).remove(mediaCodec) && (tertiary != null)) {
            ((LoudnessCodecController) tertiary).removeMediaCodec(mediaCodec);
        }
    }

    /**
     * Prepares the pool that recycleInstances fills and the list that findPositionOffset reads.
     */
    public MultiTypeHolder(Q2.a_2 multicastProcessor) {
        kind = 17;
        primary = new Z2.J_2(30, 3);
        secondary = new ArrayList<>();
        tertiary = new ArrayList<>();
        new Q2.a_2(this, 27);
    }

    /**
     * The source in primary supplies the candidate extractors to extractSamples.
     */
    public MultiTypeHolder(Y0.s_2 source) {
        kind = 20;
        primary = source;
    }

    /**
     * Each call wraps the input at position and keeps it in tertiary for getPosition. Once an
     * extractor sits in secondary, later calls stop there without passing it the output. A single
     * candidate is used without sniffing. With several, each is asked in turn whether it
     * recognizes the input, and the first that does is kept. An empty array counts as several:
     * nothing is tried, and the exception below is thrown.
     */
    public void extractSamples(y0.h_2 input, Uri uri, Map responseHeaders, long position, long length, Q0.c0_2 output) throws IOException {
        Y0.m_2 sniffingExtractorInput = new Y0.m_2(input, position, length);
        tertiary = sniffingExtractorInput;
        if ((Y0.p_2) secondary != null) {
            return;
        }
        Y0.p_2[] extractors = ((Y0.s_2) primary).f(uri, responseHeaders);
        Z3.r.d(extractors.length, "expectedSize");
        Z3.F_2 builder = new Z3.F_2(extractors.length);
        boolean isAnySniffingExtractor = extractors.length != 1;
        if (isAnySniffingExtractor) {
            for (Y0.p_2 extractor : extractors) {
                try {
                    if (extractor.b(sniffingExtractorInput)) {
                        secondary = extractor;
                        break;
                    }
                    // Each rejecting extractor's d() value is collected and passed to the
                    // exception when no extractor matches.
                    builder.c(extractor.d());
                } catch (EOFException ignored) {
                    // The input ended before this extractor could recognize it; try the next one.
                } finally {
                    // After every attempt the input's d must still equal position unless an
                    // extractor was chosen, and its f is reset to 0 so the next candidate starts
                    // from the same point.
                    h7.h_2.t((Y0.p_2) secondary != null || sniffingExtractorInput.d == position);
                    sniffingExtractorInput.f = 0;
                }
            }
            if ((Y0.p_2) secondary == null) {
                String message =
                        "None of the available extractors ("
                                + new Y3.e_2(", ").b(Z3.r.u(Z3.I_2.n(extractors), new B4.b_2(26)))
                                + ") could read the stream.";
                uri.getClass();
                throw new Q0.w0_2(message, builder.f());
            }
        } else {
            secondary = extractors[0];
        }
        ((Y0.p_2) secondary).e(output);
    }

    /**
     * Makes sure the alias holds a usable RSA pair. A missing key or a missing certificate
     * triggers generation, and an existing valid pair is reused.
     */
    public MultiTypeHolder(Context context, I4.f_2 options) throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException {
        kind = 14;
        secondary = context;
        tertiary = options;

        // buildKeyAlias and generateKeyPair read secondary and tertiary, so both must be set
        // first.
        primary = buildKeyAlias();

        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);

        // An alias holding something other than a private key is replaced with a fresh RSA key pair.
        Key keyToCheck = keyStore.getKey((String) primary, null);
        boolean keyTypeMismatch = keyToCheck != null && !(keyToCheck instanceof PrivateKey);
        if (keyTypeMismatch) {
            Log.w("RSACipher18", "Alias " + primary + " holds a " + keyToCheck.getClass().getSimpleName() + ", not a PrivateKey, replacing it with a fresh RSA key pair");
            keyStore.deleteEntry((String) primary);
            generateKeyPair(context);
        } else {
            Certificate cert = keyStore.getCertificate((String) primary);

            if (keyToCheck == null || cert == null) {
                generateKeyPair(context);
            }
        }
    }

    /**
     * Joins the literal pieces in primary with placeholders typed by secondary. Type 1 inserts
     * dateFormat unchanged. Types 2 to 4 format the matching pattern in tertiary with UpdateDate,
     * messageCount or longUpdateDate in Locale.US. Other types add nothing. primary needs one more
     * piece than secondary: pieces ["A ", " B"], types [3] and pattern "%d" give "A 5 B" for
     * messageCount 5.
     */
    public String formatMessage(String dateFormat, long UpdateDate, int messageCount, long longUpdateDate) {
        ArrayList<String> n1 = (ArrayList<String>) primary;
        ArrayList<String> n2 = (ArrayList<String>) tertiary;
        ArrayList<Integer> n3 = (ArrayList<Integer>) secondary;
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < n3.size(); i++) {
            result.append(n1.get(i));
            if (n3.get(i) == 1) {
                result.append(dateFormat);
            } else if (n3.get(i) == 2) {
                result.append(String.format(Locale.US, n2.get(i), UpdateDate));
            } else if (n3.get(i) == 3) {
                result.append(String.format(Locale.US, n2.get(i), messageCount));
            } else if (n3.get(i) == 4) {
                result.append(String.format(Locale.US, n2.get(i), longUpdateDate));
            }
        }
        result.append(n1.get(n3.size()));
        return result.toString();
    }

    /**
     * The alias is the package name, a fixed suffix and the options' d() value, so different
     * options can map to different key pairs.
     */
    public String buildKeyAlias() {
        String packageName = ((Context) secondary).getPackageName();
        I4.f_2 options = ((I4.f_2) tertiary);
        return packageName + ".FlutterSecureStoragePluginKey" + options.d();
    }

    /**
     * Wrapping uses only the certificate's public key. It fails with an exception if the alias has
     * no certificate or the certificate has no public key.
     */
    @Override
    public byte[] d(Key keyToWrap) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);

        // Load the certificate associated with the alias from the keystore
        Certificate certificate = keyStore.getCertificate((String)primary);
        if (null == certificate) {
            throw new Exception("No certificate found under alias: " + primary);
        }

        // Extract the public key of the loaded certificate to be used to wrap the key
        PublicKey publicKey = certificate.getPublicKey();
        if (null == publicKey) {
            throw new Exception("No key found under alias: " + primary);
        }

        Cipher outputCipher = createRsaCipher();
        outputCipher.init(Cipher.WRAP_MODE, publicKey, getNullParameterSpec());

        return outputCipher.wrap(keyToWrap);
    }

    /**
     * The result is typed as an AES secret key whatever its length. onSuccess kind 9 checks for 16
     * encoded bytes before trusting it.
     */
    @Override
    public Key o(byte[] data) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);

        Key keyToUnwrap = keyStore.getKey((String)primary, null);
        if (keyToUnwrap == null) {
            throw new Exception("No key found under alias: " + primary);
        }

        // safety check
        if (!(keyToUnwrap instanceof PrivateKey)) {
            throw new Exception("Not an instance of a PrivateKey");
        }

        PrivateKey privateKey = (PrivateKey) keyToUnwrap;
        Cipher inputCipher = createRsaCipher();
        inputCipher.init(Cipher.UNWRAP_MODE, privateKey, getNullParameterSpec());

        return inputCipher.unwrap(data, "AES", Cipher.SECRET_KEY);
    }

    /**
     * After this the alias is empty, so keys wrapped earlier can no longer be unwrapped by o, and
     * the next kind 14 construction generates a new pair.
     */
    @Override
    public void k() throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        keyStore.deleteEntry((String) primary);
    }

    /**
     * primary starts as an empty map that release removes from; tertiary holds the pool whose
     * counters release decrements.
     */
    public MultiTypeHolder(j_2 sessionPool, B0.n_2 factory) {
        kind = 0;
        tertiary = sessionPool;
        primary = new HashMap<U0.a_2, B0.n_2>();
        secondary = factory;
    }

    /**
     * Kind 12 reaches the default branches of h and onSuccess. These finish a
     * biometric-to-biometric migration using the cipher in secondary and the data map in primary.
     */
    public MultiTypeHolder(I4.d_2 migrate18to23Task, Cipher cipher, HashMap reEncryptedData) {
        kind = 12;
        tertiary = migrate18to23Task;
        secondary = cipher;
        primary = reEncryptedData;
    }

    /**
     * hasNextLine takes lines from the queue before it reads from the reader.
     */
    public MultiTypeHolder(ArrayDeque pendingLines, BufferedReader reader) {
        kind = 8;
        secondary = pendingLines;
        primary = reader;
    }

    /**
     * The lock guards the weak map of last callbacks that registerActivityCallback compares
     * against.
     */
    public MultiTypeHolder(x3.i_2 tracker) {
        kind = 26;
        primary = tracker;
        secondary = new ReentrantLock();
        tertiary = new WeakHashMap<>();
    }

    /**
     * Registers secondary for stream events on audioOutput's a field, with callbacks run through
     * an executor built from the handler created here and kept in primary.
     */
    public MultiTypeHolder(C0.F_2 audioOutput) {
        kind = 2;
        tertiary = audioOutput;
        Handler handler = (Handler) (primary = w0.C_2.o(null));
        C0.E callback = new C0.E(this);
        secondary = callback;
        audioOutput.a.registerStreamEventCallback(new P_2(handler, 1), callback);
    }

    /**
     * Rejects anything but an AssetFileDescriptor with IllegalArgumentException, after primary and
     * secondary are already set. A null source throws NullPointerException from getClass.
     */
    public MultiTypeHolder(Object ihlsMediaChunck, String dataSource) {
        kind = 24;
        primary = ihlsMediaChunck;
        secondary = dataSource;
        if (!(ihlsMediaChunck instanceof AssetFileDescriptor)) {
            throw new IllegalArgumentException(
                    "source should be AssetFileDescriptor but it's " + ihlsMediaChunck.getClass().getName());
        }
        tertiary = (AssetFileDescriptor) ihlsMediaChunck;
    }

    /**
     * Returns the cues active at timeUs, start inclusive and end exclusive: a cue spanning [2,5)
     * is active at 2 and 4 but not at 5. Cues that carry a line value keep it and come first. The
     * rest are sorted with a D0.a_2 comparator and rebuilt with their fifth argument set to -1 -
     * i, giving -1, -2, -3 for three such cues.
     */
    @Override
    public List j(long timeUs) {
        List cueInfos = (List) primary;
        ArrayList cues = new ArrayList<>();
        ArrayList unpositionedCueInfos = new ArrayList<>();
        for (int i = 0; i < cueInfos.size(); i++) {
            long[] times = (long[]) secondary;
            if (times[i * 2] <= timeUs && timeUs < times[i * 2 + 1]) {
                E1.c_2 cueInfo = (E1.c_2) cueInfos.get(i);
                v0.b_2 cue = cueInfo.a;
                // Cues without a line value are positioned after sorting.
                if (cue.e == -3.4028235E38F) {
                    unpositionedCueInfos.add(cueInfo);
                } else {
                    cues.add(cue);
                }
            }
        }
        Collections.sort(unpositionedCueInfos, new D0.a_2(2));
        for (int i = 0; i < unpositionedCueInfos.size(); i++) {
            v0.b_2 cue = ((E1.c_2) unpositionedCueInfos.get(i)).a;
            cues.add(new v0.b_2(cue.a, cue.b, cue.c, cue.d, -1 - i, 1, cue.g, cue.h, cue.i, cue.n, cue.o,
                    cue.j, cue.k, cue.l, cue.m, cue.p, cue.q, cue.r));
        }
        return cues;
    }

    /**
     * Failure routing by kind. Kinds 9 and 10 pass the exception to the callback in secondary.
     * Kind 11 logs it and forwards it to the holder in the request's d field. Any other kind, such
     * as 12, wraps it in a migration-cancelled exception for the migration's callback.
     */
    @Override
    public void h(Exception exception) {
        switch (kind) {
            case 9:
                ((I4.j_2) secondary).h(exception);
                return;
            case 10:
                ((I4.j_2) secondary).h(exception);
                return;
            case 11:
                Log.e("FlutterSecureStorage",
                        "Authentication failed while relocating biometric app key (new location)", exception);
                ((MultiTypeHolder) ((C0.C_2) tertiary).d).h(exception);
                return;
            default:
                Log.e("FlutterSecureStorage", "Second biometric authentication failed for migration", exception);
                ((I4.d_2) tertiary).e.h(new Exception("Migration cancelled: Second biometric authentication failed", exception));
                return;
        }
    }

    /**
     * Success routing by kind: 9 chooses and prepares the preference storage, 10 installs the
     * chosen preferences, 11 stores a relocated key, and any other kind finishes a migration. The
     * callback is reached once per path.
     */
    @Override
    public void onSuccess(Object result) {
        switch (kind) {
            case 9: {
                I4.e_2 storage = (I4.e_2) tertiary;
                I4.f_2 options = (I4.f_2) primary;
                HashMap rawOptions = options.o;
                I4.j_2 callback = (I4.j_2) secondary;
                Context context = storage.b;
                String preferencesName = options.b();
                boolean migrateOnAlgorithmChange = options.e;
                boolean encryptedSharedPreferences = options.g;
                SharedPreferences sharedPreferences = context.getSharedPreferences(preferencesName, 0);
                w2.a_2 migrationFlags = new w2.a_2(context, options.b(), 8);
                // One key cipher is built for each of the two entries in J4.e_2.a; a wrapped key
                // is tried against them in that order.
                B0.b_2[] keyCiphers = new B0.b_2[2];
                for (int i = 0; i < 2; i++) {
                    keyCiphers[i] = new B0.b_2(J4.e_2.a[i], context, 3);
                }
                String namespace = options.b();
                String keyPrefix = options.c;
                SharedPreferences targetKeyPreferences = context.getSharedPreferences("FlutterSecureKeyStorage", 0);
                SharedPreferences sourceKeyPreferences =
                        context.getSharedPreferences("FlutterSecureKeyStorage:" + namespace, 0);
                I4.f_2 sourceOptions;
                // When options.f() is true the roles swap. Keys move from the shared
                // FlutterSecureKeyStorage file into the namespaced one, and sourceOptions drops
                // storageNamespace. Otherwise keys move from the namespaced file into the shared
                // one, and sourceOptions adds the namespace. sourceOptions unwraps and options
                // rewraps.
                if (options.f()) {
                    HashMap map = new HashMap<>(rawOptions);
                    map.remove("storageNamespace");
                    sourceOptions = new I4.f_2(map);
                    SharedPreferences preferences = targetKeyPreferences;
                    targetKeyPreferences = sourceKeyPreferences;
                    sourceKeyPreferences = preferences;
                } else {
                    HashMap map = new HashMap<>(rawOptions);
                    map.put("storageNamespace", namespace);
                    sourceOptions = new I4.f_2(map);
                }
                String[] keyNames = J4.e_2.b;
                boolean keyPresent = false;
                // If any of the three key names already exists in the target file, no key is
                // moved.
                for (int i = 0; i < 3; i++) {
                    if (targetKeyPreferences.contains(keyNames[i])) {
                        keyPresent = true;
                        break;
                    }
                }
                // Move a wrapped key stored under the other preference name, if it belongs to this instance.
                if (!keyPresent && J4.e_2.c(context, namespace, keyPrefix) != null) {
                    moveKey:
                    for (int i = 0; i < 3; i++) {
                        String keyName = keyNames[i];
                        if (!sourceKeyPreferences.contains(keyName)) {
                            continue;
                        }
                        // For each key name present in the source, each cipher is tried until one
                        // unwraps a 16-byte key that passes J4.e_2.b. That key is rewrapped with
                        // the target options and written under the same name, which ends the whole
                        // search. Any other outcome is logged and the next cipher is tried; only
                        // VirtualMachineError escapes.
                        for (int j = 0; j < 2; j++) {
                            B0.b_2 keyCipher = keyCiphers[j];
                            try {
                                byte[] wrapped = Base64.decode(sourceKeyPreferences.getString(keyName, null), 0);
                                J4.b_2 algorithm = (J4.b_2) keyCipher.b;
                                Context cipherContext = (Context) keyCipher.c;
                                Key key = algorithm.a.b(cipherContext, sourceOptions).o(wrapped);
                                byte[] encoded = key.getEncoded();
                                // 16 encoded bytes is the length of an AES-128 key.
                                if (encoded != null && encoded.length == 16) {
                                    if (!J4.e_2.b(context, namespace, keyPrefix, encoded)) {
                                        throw new Exception("Unwrapped key does not decrypt this instance's own data; likely a different instance's key under the same preference name");
                                    }
                                    J4.b_2 targetAlgorithm = (J4.b_2) keyCipher.b;
                                    Context targetContext = (Context) keyCipher.c;
                                    byte[] rewrapped = targetAlgorithm.a.b(targetContext, options).d(key);
                                    targetKeyPreferences.edit()
                                            .putString(keyName, Base64.encodeToString(rewrapped, 0)).apply();
                                    Log.i("LegacyNamespaceKeyRecovery",
                                            "Moved wrapped key for namespace '" + namespace + "'");
                                    break moveKey;
                                }
                                String size = encoded == null ? "null" : encoded.length + " bytes";
                                throw new Exception("Unwrapped key is not AES-key-shaped (" + size
                                        + "); likely the wrong RSA algorithm");
                            } catch (Throwable e) {
                                if (e instanceof VirtualMachineError) {
                                    throw (VirtualMachineError) e;
                                }
                                Log.w("LegacyNamespaceKeyRecovery",
                                        "Could not move wrapped key for namespace '" + namespace + "'", e);
                            }
                        }
                    }
                }
                // If the first preference file has the flag at all, its value wins; otherwise the
                // second file is read. An explicit false in the first file overrides a true in the
                // second.
                SharedPreferences flags = (SharedPreferences) migrationFlags.b;
                boolean migrated = flags.contains("ENCRYPTED_PREFERENCES_MIGRATED")
                        ? flags.getBoolean("ENCRYPTED_PREFERENCES_MIGRATED", false)
                        : ((SharedPreferences) migrationFlags.c).getBoolean("ENCRYPTED_PREFERENCES_MIGRATED", false);
                // Legacy encrypted preferences are examined only before migration and when
                // options.f is false. Any exception here is logged and falls through to custom
                // ciphers below.
                if (!migrated && !options.f) {
                    try {
                        K4.b_2 encryptedPreferences = storage.m(context);
                        // Decision table. With an empty legacy store, it is kept only if
                        // encryptedSharedPreferences is set and migrateOnAlgorithmChange is not.
                        // With data and migration off, the store is kept if
                        // encryptedSharedPreferences is set, and the callback fails otherwise.
                        // With data and migration on, the data is migrated.
                        if (!storage.k(encryptedPreferences)) {
                            Log.d("FlutterSecureStorage", "No data found in EncryptedSharedPreferences.");
                            if (encryptedSharedPreferences && !migrateOnAlgorithmChange) {
                                Log.w("FlutterSecureStorage",
                                        "Using EncryptedSharedPreferences (deprecated). Consider migrating to custom ciphers.");
                                storage.c = encryptedPreferences;
                                callback.onSuccess(null);
                                return;
                            }
                        } else {
                            Log.w("FlutterSecureStorage", "Found data in EncryptedSharedPreferences (deprecated)");
                            Log.w("FlutterSecureStorage",
                                    "EncryptedSharedPreferences is DEPRECATED and will be removed in a later version");
                            Log.w("FlutterSecureStorage", "The Jetpack Security library has been deprecated by Google.");
                            if (!migrateOnAlgorithmChange) {
                                Log.w("FlutterSecureStorage",
                                        "Data found in EncryptedSharedPreferences, but migrateOnAlgorithmChange is set to false.");
                                Log.w("FlutterSecureStorage",
                                        "Set migrateOnAlgorithmChange=true to migrate to custom cipher storage.");
                                if (encryptedSharedPreferences) {
                                    Log.i("FlutterSecureStorage",
                                            "Using EncryptedSharedPreferences (migration disabled).");
                                    storage.c = encryptedPreferences;
                                    callback.onSuccess(null);
                                    return;
                                }
                                Log.e("FlutterSecureStorage",
                                        "Data exists in EncryptedSharedPreferences but encryptedSharedPreferences=false and migrateOnAlgorithmChange=false.");
                                Log.e("FlutterSecureStorage",
                                        "Either set encryptedSharedPreferences=true to use the old data, or set migrateOnAlgorithmChange=true to migrate it.");
                                callback.h(new Exception("EncryptedSharedPreferences data found but migration is disabled. Set migrateOnAlgorithmChange=true to migrate."));
                                return;
                            }
                            Log.i("FlutterSecureStorage",
                                    "Migrating data from EncryptedSharedPreferences to custom cipher storage...");
                            if (encryptedSharedPreferences) {
                                Log.w("FlutterSecureStorage",
                                        "Your data will be automatically migrated. You can safely remove encryptedSharedPreferences from your config after migration.");
                            }
                            Log.i("FlutterSecureStorage",
                                    "Migrating data from EncryptedSharedPreferences to selected custom cipher storage...");
                            // The continuation passed to storage.n receives the callback and
                            // reports completion, so this path returns without calling it.
                            storage.n(migrationFlags, new A6.n_2(storage, encryptedPreferences, sharedPreferences,
                                    migrationFlags, callback, 2));
                            return;
                        }
                    } catch (Exception e) {
                        Log.e("FlutterSecureStorage",
                                "EncryptedSharedPreferences initialization failed. Falling back to custom ciphers.", e);
                    }
                }
                // When storage.c is still unset, a kind 10 holder is queued through storage.n; it
                // installs the plain preferences and reports success.
                if (storage.c == null) {
                    if (encryptedSharedPreferences && migrated) {
                        Log.i("FlutterSecureStorage",
                                "Data already migrated, encryptedSharedPreferences ignored and can be safely removed.");
                    }
                    storage.n(migrationFlags, new MultiTypeHolder(storage, sharedPreferences, callback, 10, false));
                }
                return;
            }
            // Makes the preferences chosen in case 9 the storage's active store before reporting
            // success.
            case 10: {
                ((I4.e_2) tertiary).c = (SharedPreferences) primary;
                ((I4.j_2) secondary).onSuccess(null);
                return;
            }
            // Encrypts the key bytes in secondary with the cipher in primary and stores the Base64
            // result under a fixed preference key in the file named by options.c(). Every failure
            // goes to the request's callback, not to the caller.
            case 11: {
                E5.a_2.x(result);
                C0.C_2 request = (C0.C_2) tertiary;
                MultiTypeHolder callback = (MultiTypeHolder) request.d;
                try {
                    Context context = ((I4.e_2) request.e).b;
                    I4.f_2 options = (I4.f_2) request.b;
                    Cipher cipher = (Cipher) primary;
                    byte[] keyBytes = (byte[]) secondary;
                    SharedPreferences sharedPreferences = context.getSharedPreferences(options.c(), 0);
                    byte[] encrypted = cipher.doFinal(keyBytes);
                    sharedPreferences.edit()
                            .putString("BVGhpcyBpcyB0aGUga2V5IGZvciBhIHNlY3VyZSBzdG9yYWdlIEFFUyBLZXkK",
                                    Base64.encodeToString(encrypted, 0)).apply();
                    Log.i("FlutterSecureStorage", "Biometric app key relocated for the new storage namespace.");
                    callback.onSuccess(null);
                } catch (Exception e) {
                    Log.e("FlutterSecureStorage", "Failed to store relocated biometric app key", e);
                    callback.h(e);
                }
                return;
            }
            // Builds a biometric cipher from the cipher in secondary and re-encrypts the entries
            // in primary with it. Only then does it become storage.d, so a failure leaves the
            // previous cipher in place and reaches the callback.
            default: {
                E5.a_2.x(result);
                I4.d_2 migration = (I4.d_2) tertiary;
                C0.C_2 callback = migration.e;
                try {
                    Log.d("FlutterSecureStorage", "Step 6/7: Initializing current biometric cipher...");
                    I4.e_2 storage = migration.f;
                    J4.f_2 biometricCipher = storage.e.f(storage.b, (Cipher) secondary);
                    Log.d("FlutterSecureStorage", "Step 7/7: Encrypting all data with current biometric cipher...");
                    I4.e_2.f((HashMap) primary, migration.c, biometricCipher);
                    storage.d = biometricCipher;
                    Log.i("FlutterSecureStorage",
                            "Biometric\u2192Biometric migration completed! Data now uses new biometric cipher.");
                    callback.onSuccess(null);
                } catch (Exception e) {
                    Log.e("FlutterSecureStorage", "Failed to complete migration after second authentication", e);
                    callback.h(e);
                }
                return;
            }
        }
    }

    /**
     * Checks, in order: parameters and key bytes are present, the key length equals the
     * parameters' size, and an ID is given exactly when the parameters require one. A 32-byte key
     * with 16-byte parameters throws "Key size mismatch". The variant then picks the output
     * prefix: the fixed n4.p_2.a for one variant, or one of two helpers applied to the ID.
     */
    public f4.k buildAesEaxKey() throws GeneralSecurityException {
        f4.m_2 parameters = (f4.m_2) primary;
        if (parameters != null) {
            o.l_2 keyBytes = (o.l_2) secondary;
            if (keyBytes != null) {
                if (parameters.a != ((u4.a_2) keyBytes.a).a.length) {
                    throw new GeneralSecurityException("Key size mismatch");
                }
                if (parameters.a() && (Integer) tertiary == null) {
                    throw new GeneralSecurityException("Cannot create key without ID requirement with parameters with ID requirement");
                }
                if (!parameters.a() && (Integer) tertiary != null) {
                    throw new GeneralSecurityException("Cannot create key with ID requirement with parameters without ID requirement");
                }
                f4.i_2 variant = parameters.d;
                u4.a_2 outputPrefix;
                if (variant == f4.i_2.m) {
                    outputPrefix = n4.p_2.a;
                } else if (variant == f4.i_2.l) {
                    outputPrefix = n4.p_2.a((Integer) tertiary);
                } else {
                    if (variant != f4.i_2.k) {
                        throw new IllegalStateException("Unknown AesEaxParameters.Variant: " + parameters.d);
                    }
                    outputPrefix = n4.p_2.b((Integer) tertiary);
                }
                return new f4.k(parameters, keyBytes, outputPrefix, (Integer) tertiary);
            }
        }
        throw new GeneralSecurityException("Cannot build without parameters and/or key material");
    }

    /**
     * Runs the same checks and prefix choice as buildAesEaxKey, matching the variant against the
     * GCM constants.
     */
    public f4.n_2 buildAesGcmKey() throws GeneralSecurityException {
        f4.p_2 parameters = (f4.p_2) primary;
        if (parameters != null) {
            o.l_2 keyBytes = (o.l_2) secondary;
            if (keyBytes != null) {
                if (parameters.a != ((u4.a_2) keyBytes.a).a.length) {
                    throw new GeneralSecurityException("Key size mismatch");
                }
                if (parameters.a() && (Integer) tertiary == null) {
                    throw new GeneralSecurityException("Cannot create key without ID requirement with parameters with ID requirement");
                }
                if (!parameters.a() && (Integer) tertiary != null) {
                    throw new GeneralSecurityException("Cannot create key with ID requirement with parameters without ID requirement");
                }
                f4.i_2 variant = parameters.d;
                u4.a_2 outputPrefix;
                if (variant == f4.i_2.p) {
                    outputPrefix = n4.p_2.a;
                } else if (variant == f4.i_2.o) {
                    outputPrefix = n4.p_2.a((Integer) tertiary);
                } else {
                    if (variant != f4.i_2.n) {
                        throw new IllegalStateException("Unknown AesGcmParameters.Variant: " + parameters.d);
                    }
                    outputPrefix = n4.p_2.b((Integer) tertiary);
                }
                return new f4.n_2(parameters, keyBytes, outputPrefix, (Integer) tertiary);
            }
        }
        throw new GeneralSecurityException("Cannot build without parameters and/or key material");
    }

    /**
     * Runs the same checks as buildAesEaxKey, but reads the variant from parameters.b and matches
     * it against the GCM-SIV constants.
     */
    public f4.q_2 buildAesGcmSivKey() throws GeneralSecurityException {
        f4.s_2 parameters = (f4.s_2) primary;
        if (parameters != null) {
            o.l_2 keyBytes = (o.l_2) secondary;
            if (keyBytes != null) {
                if (parameters.a != ((u4.a_2) keyBytes.a).a.length) {
                    throw new GeneralSecurityException("Key size mismatch");
                }
                if (parameters.a() && (Integer) tertiary == null) {
                    throw new GeneralSecurityException("Cannot create key without ID requirement with parameters with ID requirement");
                }
                if (!parameters.a() && (Integer) tertiary != null) {
                    throw new GeneralSecurityException("Cannot create key with ID requirement with parameters without ID requirement");
                }
                f4.i_2 variant = parameters.b;
                u4.a_2 outputPrefix;
                if (variant == f4.i_2.s) {
                    outputPrefix = n4.p_2.a;
                } else if (variant == f4.i_2.r) {
                    outputPrefix = n4.p_2.a((Integer) tertiary);
                } else {
                    if (variant != f4.i_2.q) {
                        throw new IllegalStateException("Unknown AesGcmSivParameters.Variant: " + parameters.b);
                    }
                    outputPrefix = n4.p_2.b((Integer) tertiary);
                }
                return new f4.q_2(parameters, keyBytes, outputPrefix, (Integer) tertiary);
            }
        }
        throw new GeneralSecurityException("Cannot build without parameters and/or key material");
    }

    @Override
    public Object t(W4.d_2 continuation) {
        return j6.u_2.o(q6.d_2.c, new X4.b_2(this, null), continuation);
    }

    /**
     * Kinds 22 and 25 print the entries after the head node as name{v1, v2}. Only kind 22 nodes
     * can add a "name=" prefix. An array value goes through deepToString inside a one-element
     * array, and the outer brackets are cut, so an int array {1,2} prints as [1, 2]. For example,
     * nodes ("x", 3) and (null, null) in a list named N print N{x=3, null}.
     */
    @Override
    public String toString() {
        switch (kind) {
            case 18:
                return ((D0.m_2) secondary).toString() + ", hidden list:" + ((ArrayList) tertiary).size();
            case 19:
                return String.format("<UrlConnectionConfigure url=%s headers=%s>", (String) primary, (Map) tertiary);
            case 22: {
                StringBuilder builder = new StringBuilder(32);
                builder.append((String) primary);
                builder.append('{');
                MultiTypeHolder node = (MultiTypeHolder) ((MultiTypeHolder) secondary).tertiary;
                String separator = "";
                while (node != null) {
                    Object value = node.secondary;
                    builder.append(separator);
                    String name = (String) node.primary;
                    if (name != null) {
                        builder.append(name);
                        builder.append('=');
                    }
                    if (value != null && value.getClass().isArray()) {
                        String text = Arrays.deepToString(new Object[] {value});
                        builder.append(text, 1, text.length() - 1);
                    } else {
                        builder.append(value);
                    }
                    node = (MultiTypeHolder) node.tertiary;
                    separator = ", ";
                }
                return builder.append('}').toString();
            }
            case 25: {
                StringBuilder builder = new StringBuilder(32);
                builder.append((String) primary);
                builder.append('{');
                com.google.android.gms.internal.play_billing.i_2 node =
                        ((com.google.android.gms.internal.play_billing.i_2) secondary).b;
                String separator = "";
                while (node != null) {
                    Object value = node.a;
                    builder.append(separator);
                    if (value != null && value.getClass().isArray()) {
                        String text = Arrays.deepToString(new Object[] {value});
                        builder.append(text, 1, text.length() - 1);
                    } else {
                        builder.append(value);
                    }
                    node = node.b;
                    separator = ", ";
                }
                return builder.append('}').toString();
            }
            default:
                return super.toString();
        }
    }

}
