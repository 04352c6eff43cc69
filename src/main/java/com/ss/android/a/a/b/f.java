/*
 * Implements c as a value object filled from the nested builder a. Callers chain a's setters, then
 * call a.a() to copy every builder field into a new f, and read values back through the c getters.
 * Several getters read a field under a different letter, and six of them return fixed constants
 * whatever was built.
 */
package com.ss.android.a.a.b;

import com.ss.android.socialbase.downloader.c.q;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Immutable after building. Every field is assigned once in the private constructor, which is
 * reached only through a.a().
 */
public class f implements c {
    private long b;
    private long c;
    private String a;
    private String d;
    private String e;
    private Map<String, String> f;
    private boolean g;
    private boolean h;
    private boolean i;
    private JSONObject j;
    private boolean k;
    private boolean l;
    private String m;
    private String n;
    private String o;
    private boolean p;
    private int q;
    private String r;
    private com.ss.android.a.a.c.f s;
    private boolean t;
    private q u;

    /**
     * Fields are copied by matching letter, with three exceptions: builder a lands in f's b,
     * builder b lands in f's c, and builder c lands in f's a. So the builder's a(String) shows up
     * through getter a().
     */
    private f(a a_) {
        b = a_.a;
        c = a_.b;
        a = a_.c;
        d = a_.d;
        e = a_.e;
        f = a_.f;
        g = a_.g;
        h = a_.h;
        i = a_.i;
        j = a_.j;
        k = a_.k;
        l = a_.l;
        m = a_.m;
        n = a_.n;
        o = a_.o;
        p = a_.p;
        q = a_.q;
        r = a_.r;
        s = a_.s;
        t = a_.t;
        u = a_.u;
    }

    @Override
    public long b() {
        return b;
    }

    @Override
    public long c() {
        return c;
    }

    @Override
    public String a() {
        return a;
    }

    @Override
    public String d() {
        return d;
    }

    @Override
    public String e() {
        return e;
    }

    @Override
    public Map<String, String> f() {
        return f;
    }

    @Override
    public boolean g() {
        return g;
    }

    @Override
    public boolean h() {
        return h;
    }

    @Override
    public boolean i() {
        return i;
    }

    /**
     * From here getter letters and field letters diverge: j() reads m (set by builder b(String)),
     * k() reads p (set by builder c(boolean)), l() reads q, and m() reads r.
     */
    @Override
    public String j() {
        return m;
    }

    @Override
    public boolean k() {
        return p;
    }

    @Override
    public int l() {
        return q;
    }

    @Override
    public String m() {
        return r;
    }

    @Override
    public boolean n() {
        return false;
    }

    @Override
    public String o() {
        return null;
    }

    @Override
    public String p() {
        return o;
    }

    @Override
    public com.ss.android.a.a.c.b q() {
        return null;
    }

    @Override
    public List<String> r() {
        return null;
    }

    @Override
    public JSONObject s() {
        return null;
    }

    @Override
    public int t() {
        return 0;
    }

    @Override
    public com.ss.android.a.a.c.f u() {
        return s;
    }

    @Override
    public boolean v() {
        return t;
    }

    @Override
    public q w() {
        return u;
    }

    /**
     * Its only setters are a(String), b(String) and four boolean setters, so every other field
     * keeps its default. A built f therefore reports 0 from b(), c() and l(), null from d(), e(),
     * f(), m(), p(), u() and w(), and false from i().
     */
    public static class a {
        private long a;
        private long b;
        private String c;
        private String d;
        private String e;
        private Map<String, String> f;
        private JSONObject j;
        private String m;
        private String n;
        private String o;
        private boolean p;
        private int q;
        private String r;
        private com.ss.android.a.a.c.f s;
        private boolean t;
        private q u;
        /**
         * These defaults apply when no setter runs, so g() and h() report true unless a(boolean)
         * or b(boolean) clears them.
         */
        private boolean g = true;
        private boolean h = true;
        private boolean i = false;
        private boolean k = true;
        private boolean l = true;

        public a a(String c) {
            this.c = c;
            return this;
        }

        public a a(boolean g) {
            this.g = g;
            return this;
        }

        public a b(boolean h) {
            this.h = h;
            return this;
        }

        public a b(String m) {
            this.m = m;
            return this;
        }

        public a c(boolean p) {
            this.p = p;
            return this;
        }

        public a d(boolean t) {
            this.t = t;
            return this;
        }

        /**
         * Each call builds a separate f from the builder's current values, so one configured
         * builder can produce several instances.
         */
        public f a() {
            return new f(this);
        }
    }
}
