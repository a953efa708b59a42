package cn.elvetro.manga.logic;

/**
 * BaseResponse subclass that adds a single public name string.
 */
public class NamedItem extends BaseResponse
{

    public NamedItem()
    {
    }

    public String name;
}
