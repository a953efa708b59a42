/*
 * Response holding a finished flag and an array of OrderInfo pages.
 */
package cn.elvetro.manga.logic;

public class ChapterInfo3 extends BaseResponse
{

    public ChapterInfo3()
    {
    }

    public boolean finished;
    public OrderInfo pages[];
}
