/*
 * Reads the brands of one brand group from the local item_brand_groups table through
 * DatabaseManager queries. loadBrandsByGroup returns the group's brands as one flat list and
 * inserts a section row each time brand_initial changes. hasBrands only checks whether the group
 * has any rows. searchBrands filters the group by a keyword in hiragana, katakana and typed forms,
 * and adds no section rows. Each method closes its cursor before it returns.
 */
package com.rensafen.mercari.brand;

import android.database.Cursor;

import com.rensafen.mercari.data.DatabaseManager;
import com.rensafen.mercari.util.CursorUtils;
import com.rensafen.mercari.util.KanaConverter;
import com.rensafen.mercari.util.Strings;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

class BrandDataSource {

	public List<Brand> loadBrandsByGroup(String brandGroupId) {
		Cursor cursor = DatabaseManager.query(
				"select brand_initial,brand_id,name,sub_name from item_brand_groups where brand_group_id=?",
				new String[] { brandGroupId });

		List<Brand> brands = new ArrayList<Brand>();
		String lastInitial = null;
		// A header takes the counter before it is incremented, so its brands get one more. For
		// initials A then B: header A is 0 and A's brands are 1, header B is 1 and B's brands are
		// 2.
		int section = 0;
		while (cursor.moveToNext()) {
			// The initial is trimmed, so initials that differ only by surrounding whitespace fall
			// into one section.
			String initial = CursorUtils.getStringColumn(cursor, "brand_initial").trim();
			// lastInitial is null on the first row, so the first row always opens a section. The
			// query has no order by, so an initial that comes back after a different one opens a
			// second section.
			if (Strings.isBlank(lastInitial) || !lastInitial.equals(initial)) {
				Brand brand = new Brand();
				brand.isSection = true;
				brand.isNotBrand = false;
				brand.name = initial;
				brand.section = section;
				brands.add(brand);

				section++;
				lastInitial = initial;
			}
			Brand brand = new Brand();
			brand.id = CursorUtils.getIntColumn(cursor, "brand_id");
			brand.name = CursorUtils.getStringColumn(cursor, "name");
			brand.sub_name = CursorUtils.getStringColumn(cursor, "sub_name");
			brand.isSection = false;
			brand.isNotBrand = false;
			brand.section = section;
			brands.add(brand);
		}
		cursor.close();
		return brands;
	}

	public boolean hasBrands(String brandGroupId) {
		Cursor cursor = DatabaseManager.query(
				"select brand_initial,brand_id,name,sub_name from item_brand_groups where brand_group_id=?",
				new String[] { brandGroupId });

		try {
			// Only the row count is read, so the selected columns do not affect the result.
			if (cursor.getCount() <= 0) {
				return false;
			}
			return true;
		} finally {
			cursor.close();
		}
	}

	public List<Brand> searchBrands(String brandGroupId, String keyword) {
		String hiraKeyword = "%" + KanaConverter.toHiragana(keyword) + "%";
		String kataKeyword = "%" + KanaConverter.toKatakana(keyword) + "%";
		String rawKeyword = "%" + keyword + "%";
		Pattern filterReg = Pattern.compile("\\.|-|\\'| |\u3000");
		rawKeyword = filterReg.matcher(rawKeyword).replaceAll("");

		// name has only its spaces and ideographic spaces removed before it is compared with the
		// kana patterns. sub_name has quote, space, dot and hyphen removed before it is compared
		// with the raw pattern.
		Cursor cursor = DatabaseManager
				.query("select brand_initial,brand_id,name,sub_name from item_brand_groups where brand_group_id=? "
						+ "and (replace(replace(name,'\u3000',''),' ','') like ? "
						+ "or replace(replace(name,'\u3000',''),' ','') like ? "
						// replace SINGLE QUOTE, SPACE, DOT, HYPHEN from sub_name field
						+ "or replace(replace(replace(replace(sub_name,'''',''),' ',''),'.',''),'-','') like ?)",
						new String[] { brandGroupId,
								filterReg.matcher(hiraKeyword).replaceAll(""),
								filterReg.matcher(kataKeyword).replaceAll(""),
								rawKeyword });

		List<Brand> brands = new ArrayList<Brand>();
		// Search rows have no section headers and keep the default section value.
		while (cursor.moveToNext()) {
			Brand brand = new Brand();
			brand.id = CursorUtils.getIntColumn(cursor, "brand_id");
			brand.name = CursorUtils.getStringColumn(cursor, "name");
			brand.sub_name = CursorUtils.getStringColumn(cursor, "sub_name");
			brand.isSection = false;
			brand.isNotBrand = false;
			brands.add(brand);
		}
		cursor.close();
		return brands;
	}

}
