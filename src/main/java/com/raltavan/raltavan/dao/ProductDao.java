/*
 * Maps products to REST paths and parses the replies with Product's static parsers, using the
 * inherited doGet, doPost, doPut and doDelete. Create and full update build their parameters with
 * Product.toParams, passing either null or an image file, so the with-image variants differ only
 * in that argument. A separate updatePrice sends only the three price fields to the product's
 * of_shop path.
 */
package com.raltavan.raltavan.dao;

import com.raltavan.raltavan.base.BaseDao;
import com.raltavan.raltavan.model.Product;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductDao extends BaseDao<Product> {

    private static final ProductDao INSTANCE = new ProductDao();

    public static final ProductDao getInstance() {
        return INSTANCE;
    }

    @Override
    public Product get(Integer id) {
        String url = String.format("/products/%d.json", id);
        String result = doGet(url);
        return Product.getFromJson(result);
    }

    @Override
    public List<Product> findAll() {
        String url = String.format("/products.json");
        String result = doGet(url);
        return Product.getListFromJson(result);
    }

    /**
     * Belongs to the same listing path family as the enabled variants below, but the path has no
     * enabled_ prefix.
     */
    public List<Product> findProductsOfCompany(int type) {
        String url = String.format("/products/of_company.json?type=%d", type);
        String result = doGet(url);
        return Product.getListFromJson(result);
    }

    /**
     * This no-argument overload leaves the type filter out of the query entirely instead of
     * sending a default value.
     */
    public List<Product> findEnabledProductsOfCompany() {
        String url = String.format("/products/enabled_of_company.json");
        String result = doGet(url);
        return Product.getListFromJson(result);
    }

    public List<Product> findEnabledProductsOfCompany(int type) {
        String url = String.format("/products/enabled_of_company.json?type=%d", type);
        String result = doGet(url);
        return Product.getListFromJson(result);
    }

    @Override
    public String insert(Product product) {
        String url = "/products.json";
        // Makes the same call as insertWithImage(product, null).
        return doPost(url, Product.toParams(product, null));
    }

    public String insertWithImage(Product product, File file) {
        String url = "/products.json";
        return doPost(url, Product.toParams(product, file));
    }

    @Override
    public String update(Product product) {
        String url = String.format("/products/%d.json", product.getId());
        return doPut(url, Product.toParams(product, null));
    }
    
    public String updatePrice(Product product) {
        // Price updates go to the product's of_shop sub-path instead of the main product path, and
        // only the price, card price and card count are sent.
        String url = String.format("/products/%d/of_shop.json", product.getId());
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("product[price]", product.getPrice());
        params.put("product[card_price]", product.getCardPrice());
        params.put("product[card_count]", product.getCardCount());
        return doPut(url, params); 
    }

    public String updateWithImage(Product product, File file) {
        String url = String.format("/products/%d.json", product.getId());
        return doPut(url, Product.toParams(product, file));
    }

    @Override
    public String delete(Product product) {
        // Only the id is taken from the product.
        String url = String.format("/products/%d.json", product.getId());
        return doDelete(url);
    }
}
