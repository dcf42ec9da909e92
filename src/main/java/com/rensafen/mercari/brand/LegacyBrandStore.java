/*
 * A static holder for one shared BrandDataSource that forwards each call to it unchanged.
 */
package com.rensafen.mercari.brand;

import java.util.List;

@Deprecated
public class LegacyBrandStore {

	private static BrandDataSource repository = new BrandDataSource();

	public static List<Brand> loadBrandsByGroup(String brandGroupId) {
		return repository.loadBrandsByGroup(brandGroupId);
	}

	public static List<Brand> searchBrands(String brandGroupId, String keyword) {
		return repository.searchBrands(brandGroupId, keyword);
	}

	public static boolean hasBrands(String brandGroupId) {
		return repository.hasBrands(brandGroupId);
	}
}
