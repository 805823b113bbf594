for $r in /rows/row
return <row>{$r/id}{$r/price}{$r/day}{$r/code}</row>
