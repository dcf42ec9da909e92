package com.rensafen.mercari.models;

import com.rensafen.mercari.annotation.key;

/**
 * ID、名称、コードを持つモデルクラス.
 */
public class LookupItem {

    /** ID. */
    @key
    public int id;

    /** 名称. */
    @key
    public String name;

    /** コード. */
    @key
    public String code;

}
