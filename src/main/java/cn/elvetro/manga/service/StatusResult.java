/*
 * Pairs a result code with a success flag; the constructor sets both.
 */
package cn.elvetro.manga.service;

class StatusResult {
    public int code = 0;
    public boolean success = false;

    public StatusResult(int code, boolean success) {
        this.code = code;
        this.success = success;
    }
}
