for $r in /rows/row
return <row>{$r/id}{$r/price}{$r/day}{$r/addr}{$r/code}{$r/tags}{$r/attrs}</row>
