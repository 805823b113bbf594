<summary count="{count(/items/item)}">{string-join(/items/item, ",")}</summary>
