// Stand-in for the OPPO ColorOS push SDK (com.coloros.mcssdk, names as the app uses them): push is never supported here, nothing registers or is delivered.
package com.coloros.mcssdk.g;

import com.coloros.mcssdk.h.e_2;

import java.util.List;

// The push callback; i() hands on the register id.
public interface b_2 {
    void a(int code, List<e_2> results);

    void b(int code);

    void c(int code, List<e_2> results);

    void d(int code, List<e_2> results);

    void e(int code, String status);

    void f(int code, List<e_2> results);

    void g(int code, int status);

    void h(int code, int status);

    void i(int code, String registerId);

    void j(int code, List<e_2> results);

    void k(int code, List<e_2> results);
}
